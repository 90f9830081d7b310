package dimens

/** The dp length in pixels on this device. */
fun dp(value: Float): Int = util.dpToPx(value)
