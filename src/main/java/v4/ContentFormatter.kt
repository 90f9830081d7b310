package v4

/** The room's display switch of a message type when the user has set none: 1 shows it, 0 hides it. */
object ContentFormatter {
    /** Honor notices (type 1) start hidden, the other types shown. */
    @JvmStatic
    fun defaultSwitch(type: Int): Int = if (type == 1) 0 else 1
}
