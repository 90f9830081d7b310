package entity

/** A span of time the room recorded for the user (type says what it records). */
data class RoomRecord(val roomId: Int, val key: String, val begin: Long, val end: Long, val type: Int)

/** A member's count in the room's statistics. */
data class StatsValue(val userId: Long, val count: Int)
