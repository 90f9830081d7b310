package stats

import android.util.Log
import singstats.SingEnd

/** Stand-in for the analytics report of a backup song's end: written to the log and sent nowhere. */
object SingStatsReporter {
    class Builder {
        val fields = LinkedHashMap<String, Any?>()
        fun setSongId(id: String) = apply { fields["songId"] = id }
        fun setAltSongId(id: String) = apply { fields["altSongId"] = id }
        fun setEvent(end: SingEnd) = apply { fields["event"] = end }
        fun setSongType(type: Int) = apply { fields["songType"] = type }
        fun setSource(source: Any?) = apply { fields["source"] = source }
        fun setRecordId(id: Long) = apply { fields["recordId"] = id }
        fun setRoomId(id: String) = apply { fields["roomId"] = id }
    }

    private var builder = Builder()

    fun edit(): Builder = Builder().also { builder = it }

    fun commit() {
        Log.i("Report", "sing stats ${builder.fields}")
    }
}
