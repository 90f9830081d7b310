/*
 * A single shared instance that asks KAudio for the headset state on every read and keeps no value
 * of its own.
 */
package f2

import com.mir.kaudio.KAudio

/** Whether a headset is plugged in. */
class HeadsetMonitor private constructor() {
    val headsetInserted: Boolean get() = KAudio.isHeadSetOn()

    companion object {
        private val instance = HeadsetMonitor()

        fun getInstance() = instance
    }
}
