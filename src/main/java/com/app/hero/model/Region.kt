/*
 * Maps integer codes to regions; parseFromNumber returns ChineseMainland for unmatched codes, for
 * example 5.
 */
package com.app.hero.model

enum class Region(val value: Int) {
    // as default
    ChineseMainland(0),
    Overseas(1),
    None(2),
    ;

    companion object {
        fun parseFromNumber(value: Int): Region {
            return values().find { it.value == value } ?: ChineseMainland
        }
    }
}
