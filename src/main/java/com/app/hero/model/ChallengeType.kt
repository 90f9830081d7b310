/*
 * fromValue maps codes 1 to 3 onto the constants and any other code, such as 0, to GiftPercent.
 */
package com.app.hero.model

/**
 * What a room challenge counts, by its code.
 */
enum class ChallengeType(val value: Int) {
    Time(1),
    GiftPercent(2),
    GiftCount(3);

    companion object {
        fun fromValue(value: Int): ChallengeType = values().find { it.value == value } ?: GiftPercent
    }
}
