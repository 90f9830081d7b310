/*
 * Converts mute strings to booleans and back; a null or unknown string parses to null.
 */
package com.app.hero.ui.page.live.utils

object MuteStateMapper {
    fun parseMuteState(mute: String?): Boolean? =
        when (mute) {
            "MUTE_ON" -> true
            "MUTE_OFF" -> false
            else -> null
        }

    fun toMuteValue(mute: Boolean): String = if (mute) "MUTE_ON" else "MUTE_OFF"
}
