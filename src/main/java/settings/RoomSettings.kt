package settings

/** What the host edits in the room's settings. */
data class RoomSettings(
    val title: String? = null,
    val description: String? = null,
    val secretEnabled: Boolean = false,
    val secret: String? = null,
    val chatEnabled: Boolean = true,
    val coverUrl: String? = null,
    val backgroundUrl: String? = null,
    val theme: Int? = null,
    val mode: Int = 1,
    val level: Int = 1,
    val giftEnabled: Boolean = true,
)
