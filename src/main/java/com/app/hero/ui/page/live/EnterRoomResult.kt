/*
 * Models a room-entry response that Gson fills from keys a to d: coin and diamond counts plus a
 * price and its currency. Reward is met by returning payType as the currency and payPrice as the
 * reward id.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ApiResponse
import com.app.hero.model.CurrencyType
import com.app.hero.model.Reward
import com.google.gson.annotations.SerializedName

public class EnterRoomResult(
    @field:SerializedName("a")
    private var coin: Int,

    @field:SerializedName("b")
    private var diamond: Int,

    @field:SerializedName("c")
    override var payPrice: Long,

    @field:SerializedName("d")
    override var payType: CurrencyType,
) : ApiResponse(), Reward {

    public override fun getCurrency(): CurrencyType = payType

    public override fun getRewardId(): Long = payPrice

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EnterRoomResult) return false
        if (coin != other.coin) return false
        if (diamond != other.diamond) return false
        if (getCurrency() != other.getCurrency()) return false
        if (getRewardId() != other.getRewardId()) return false
        return true
    }

    /**
     * Folds the same four values that equals compares, multiplying by 31 at each step, so equal
     * results always hash alike.
     */
    override fun hashCode(): Int {
        var result = coin
        result = 31 * result + diamond
        result = 31 * result + getCurrency().hashCode()
        result = 31 * result + getRewardId().hashCode()
        return result
    }

    override fun toString(): String {
        return "EnterRoomResult(coin=$coin, diamond=$diamond, payType=${getCurrency()}, payPrice=${getRewardId()})"
    }
}
