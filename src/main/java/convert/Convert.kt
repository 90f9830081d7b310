package convert

/** The number the text holds, 0 when it holds none. */
fun String.toLongValue(): Long = toLongOrNull() ?: 0L
