package tracking

/** What the room reports of its members' actions. */
sealed interface RoomAction {
    data class SongDeleted(val song: Any) : RoomAction
}
