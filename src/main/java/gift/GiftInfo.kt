package gift

import com.app.hero.model.CurrencyType

/** A gift of the room's gift list, with what it is worth and how it is shown. */
data class GiftInfo(
    val giftId: Int? = null,
    val name: String = "",
    val icon: String? = null,
    val currency: CurrencyType = CurrencyType.Coin,
    val coin: Int = 0,
    val integral: Int = 0,
    val experience: Int = 0,
    val giftBuyType: Int? = null,
    val giftWidth: Int? = null,
    val giftHeight: Int? = null,
    val giftAnimId: Int? = null,
    val giftAnimType: Int? = null,
    val giftAnimVersion: Int? = null,
    val giftAnimUrl: String? = null,
    val giftAnimDataUrl: String? = null,
    val giftSoundUrl: String? = null,
    val giftSoundVersion: Int? = null,
    val giftFrame: String? = null,
)

/** What the server answered to a gift: the balance left and a tip added to the notice. */
data class GiftResult(val extra: Long = 0, val tipSuffix: String = "")
