package com.app.hero.model

import android.content.res.Resources
import res.StringRes

fun Reward.describePayable(resources: Resources): String {
    // Unclaimed rewards describe as an empty string.
    return if (isClaimed) {
        resources.getString(StringRes.payableDesc, payPrice, resources.getString(stringRes))
    } else ""
}

private fun CurrencyType.toggle(): CurrencyType {
    return when (this) {
        CurrencyType.Diamond -> CurrencyType.Coin
        CurrencyType.Coin -> CurrencyType.Diamond
        // WelfareDiamond has no counterpart, so toggling leaves it unchanged.
        CurrencyType.WelfareDiamond -> CurrencyType.WelfareDiamond
    }
}

fun createPayable(payType: CurrencyType, payPrice: Long): Reward {
    return PayableImpl(payType, payPrice)
}
