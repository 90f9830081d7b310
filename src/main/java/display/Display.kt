package display

/** The pixels of the dp value on this context's screen. */
fun android.content.Context.dp(value: Float): Int = util.dpToPx(this, value)
