package remote

/** How the user takes part in the room: as its host or not. */
data class LiveConfig(val isHost: Boolean = false)
