package singstats

import android.util.Log

/** Stand-in for the analytics report of a failed song: written to the log and sent nowhere. */
enum class SingEnd { SINGEND }

object SingReport {
    class Builder {
        val fields = LinkedHashMap<String, Any?>()
        fun chorusUserId(id: Long) = apply { fields["chorusUserId"] = id }
        fun singerUserId(id: Long) = apply { fields["singerUserId"] = id }
        fun singEnd(end: SingEnd) = apply { fields["singEnd"] = end }
        fun singType(type: Any) = apply { fields["singType"] = type }
        fun roomType(type: Any?) = apply { fields["roomType"] = type }
        fun duration(seconds: Double) = apply { fields["duration"] = seconds }
        fun roomId(id: String) = apply { fields["roomId"] = id }
    }

    private var builder = Builder()

    fun edit(): Builder = Builder().also { builder = it }

    fun send() {
        Log.i("Report", "sing ${builder.fields}")
    }
}
