/*
 * Checks how a payable describes its price with the app's real resources under Robolectric. It
 * also checks which currency and icon the payable maps to, and how the primary-currency helper
 * picks a currency.
 */
package com.app.hero.model

import com.app.hero.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PayableTest {
    private val resources = RuntimeEnvironment.getApplication().resources

    /**
     * Builds a reward whose pay type and own primary currency are both the given one, at price 1.
     * The helper's answer then shows whether it simply follows getPrimaryCurrency.
     */
    private fun primaryOf(currency: CurrencyType) = CurrencyReward.CurrencyRewardHelper.getPrimaryCurrencyType(object : CurrencyReward {
        override val payType = currency
        override val payPrice = 1L
        override fun getPrimaryCurrency() = currency
    })

    @Test
    fun payableDescribesItsPrice() {
        val payable = createPayable(CurrencyType.Coin, 50)
        assertEquals("50 Coins", payable.describePayable(resources))
        assertEquals(CurrencyType.Coin, payable.currency)
        assertEquals(R.drawable.coin, Reward.RewardHelper.getIconRes(payable))
        // A zero price describes as an empty string, not as "0".
        assertEquals("", createPayable(CurrencyType.Diamond, 0).describePayable(resources))
        assertTrue(Reward.RewardHelper.isDiamond(createPayable(CurrencyType.Diamond, 3)))
    }

    @Test
    fun primaryCurrencyTogglesThePayType() {
        // Coin and Diamond swap places, so Diamond gives Coin and Coin gives Diamond.
        // WelfareDiamond comes back as it is.
        assertEquals(CurrencyType.Coin, primaryOf(CurrencyType.Diamond))
        assertEquals(CurrencyType.Diamond, primaryOf(CurrencyType.Coin))
        assertEquals(CurrencyType.WelfareDiamond, primaryOf(CurrencyType.WelfareDiamond))
    }
}
