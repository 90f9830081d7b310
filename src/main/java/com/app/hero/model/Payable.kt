/*
 * stringRes follows payType's nameRes on every read unless an implementer overrides it.
 */
package com.app.hero.model

/**
 * Something with a price: the currency it is paid in, the amount, and the currency's name.
 */
interface Payable {
    val payType: CurrencyType
    val payPrice: Long
    val stringRes: Int
        get() = payType.nameRes
}
