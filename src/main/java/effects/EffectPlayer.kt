/*
 * Each player keeps the effect it is showing in a state flow and adds itself to a shared set when
 * created, so stopAll can reach every live player; release stops the player and takes it out of
 * that set.
 */
package effects

import effect.SoundEffect
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Plays the room's effects one at a time; the effect on show is its state, for the stage to draw. */
class EffectPlayer {
    private val playing = MutableStateFlow<SoundEffect?>(null)

    val current: StateFlow<SoundEffect?> get() = playing

    init {
        players += this
    }

    fun play(item: SoundEffect) {
        // A new effect replaces the current one; nothing is queued.
        playing.value = item
    }

    fun stop() {
        playing.value = null
    }

    fun release() {
        stop()
        players -= this
    }

    companion object {
        /**
         * Players join in init and leave only through release.
         */
        private val players = mutableSetOf<EffectPlayer>()

        /** Stops every player's effect. */
        fun stopAll() = players.toList().forEach(EffectPlayer::stop)
    }
}
