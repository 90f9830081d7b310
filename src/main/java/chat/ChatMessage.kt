package chat

import com.app.hero.model.MessageType

/**
 * One line of the room's public chat as the room keeps it: its type, its sender (uid) and the other
 * user it names (targetUid), its text, and the names in the text with their colours and links.
 */
data class ChatMessage(
    val type: MessageType,
    val uid: Long,
    val text: String?,
    val timestamp: Long,
    val names: List<String>? = null,
    val colors: List<String>? = null,
    val links: List<String>? = null,
    val targetUid: Long = 0,
)
