package com.app.hero.model

/** How the room shows chat text: converted to simplified characters, or kept as written. */
data class LiveSetting(val autoConvertText: Boolean = false, val keepOriginalText: Boolean = true)
