package report

import android.util.Log

/*
 * Stand-ins for the app's singing reports to its analytics service: each report is written to the
 * log under the tag "Report" and sent nowhere.
 */

enum class SingAction { SINGSTART }

/** The sing-start report. */
object SingReporter {
    class SingEvent {
        var songId: String? = null
        var chorusSongId: String? = null
        var action: SingAction? = null
        var songType: Int = 0
        var songName: String? = null
        var roomId: String? = null
    }

    private var event = SingEvent()

    fun newEvent(): SingEvent = SingEvent().also { event = it }

    fun commit() {
        Log.i("Report", "sing ${event.action} song ${event.songId ?: event.chorusSongId} room ${event.roomId}")
    }
}

/** What the room reports of a song's end. */
sealed interface ReportEvent {
    data class GiftEvent(val song: Any, val record: Any?, val userId: Long?) : ReportEvent
}

object EventReporter {
    fun report(timeDifference: Float, roomId: Int, event: ReportEvent) {
        Log.i("Report", "room $roomId after $timeDifference: $event")
    }
}

/** The playback report of a song's audio settings. */
object PlaybackReporter {
    fun report(url: String?, voice: Float, tempo: Float, volume: Float, key: Int, orgOpen: Boolean) {
        Log.i("Report", "playback $url voice $voice tempo $tempo volume $volume key $key original $orgOpen")
    }
}
