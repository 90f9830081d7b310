/*
 * Helpers for Reward and CurrencyType: a localized description, a currency toggle, and a factory
 * that returns a PayableImpl.
 */
@file:JvmName("PayableUtilsKt")

package com.app.hero.model

import android.content.res.Resources
import com.app.hero.ui.R

/**
 * Yields the empty string unless isClaimed is true.
 */
fun Reward.describePayable(resources: Resources): String {
    return if (isClaimed) {
        resources.getString(R.string.payableDesc, payPrice, resources.getString(stringRes))
    } else ""
}

/**
 * WelfareDiamond maps to itself.
 */
fun CurrencyType.togglePayType(): CurrencyType {
    return when (this) {
        CurrencyType.Diamond -> CurrencyType.Coin
        CurrencyType.Coin -> CurrencyType.Diamond
        CurrencyType.WelfareDiamond -> CurrencyType.WelfareDiamond
    }
}

fun createPayable(payType: CurrencyType, payPrice: Long): Reward {
    return PayableImpl(payType, payPrice)
}
