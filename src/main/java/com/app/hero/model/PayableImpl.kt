/*
 * Internal Reward value, built by createPayable, defaulting to zero diamonds.
 */
package com.app.hero.model

internal data class PayableImpl(
    override val payType: CurrencyType = CurrencyType.Diamond,
    override val payPrice: Long = 0L,
) : Reward
