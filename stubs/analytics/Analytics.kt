package analytics

import android.util.Log

/**
 * Stand-in for the app's analytics SDK: reports and events are written to the log under the tag
 * "Analytics"; nothing is sent anywhere.
 */
object Analytics {
    enum class Event { SongAdded, SongPlayed, RoomEntered, RoomDisconnected, EnterRoom, InvalidRoom, FlaggedRoom, ExitRoom }

    object Param {
        const val ROOM_ID = "room_id"
        const val SONG_ID = "song_id"
    }

    fun report(userId: Long, roomId: Int, report: RoomReport) {
        Log.i("Analytics", "user $userId room $roomId $report")
    }

    fun logEvent(event: Event, build: EventBuilder.() -> Unit) {
        Log.i("Analytics", "$event ${EventBuilder().apply(build).params}")
    }
}

/** An event's parameters. */
class EventBuilder {
    val params = LinkedHashMap<String, Any?>()

    fun param(key: String, value: Any?) {
        params[key] = value
    }
}

/** What the room reports: entering, leaving and what happens to songs. */
sealed interface RoomReport {
    data class Entered(val duration: Long, val mode: Int) : RoomReport
    data class EnterFailed(val duration: Long, val mode: Int) : RoomReport
    data class Disconnected(val duration: Long, val mode: Int) : RoomReport
    data class SongAdd(val song: Any) : RoomReport
    data class SongMoved(val song: Any) : RoomReport
    data class SongGivenUp(val song: Any, val since: Long) : RoomReport
    data class SpecifySing(val song: Any) : RoomReport
    data class SpecifyTimeout(val song: Any) : RoomReport
    data class StartSing(val song: Any, val record: Any?, val dayStart: Long, val dayEnd: Long) : RoomReport
    data class StopSing(val song: Any, val record: Any?) : RoomReport
}
