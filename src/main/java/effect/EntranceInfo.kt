package effect

/** A member's entrance into the room and the animation it makes. */
data class EntranceInfo(val userId: Long, val style: Int = 0)
