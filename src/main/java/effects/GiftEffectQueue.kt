/*
 * One shared queue, reached through getInstance since the constructor is private; clear empties
 * it.
 */
package effects

/** The gift effects waiting to be shown, in order. */
class GiftEffectQueue private constructor() {
    private val queue = ArrayDeque<Any>()

    fun clear() = queue.clear()

    companion object {
        private val instance = GiftEffectQueue()

        fun getInstance() = instance
    }
}
