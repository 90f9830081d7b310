/*
 * A car animation message, and the CarAnim name for it.
 */
package effect

/** A car animation: the text it shows and the title body it plays, either of which may be absent. */
data class Message(val txt: String? = null, val carMsgVO: Any? = null, val isDanceEffect: Boolean = false) {
    /**
     * isDanceEffect doesn't count: Message(isDanceEffect = true) is still empty.
     */
    val isEmpty: Boolean get() = txt == null && carMsgVO == null
}

/** A car animation, as the engine's flow of them names it. */
typealias CarAnim = Message
