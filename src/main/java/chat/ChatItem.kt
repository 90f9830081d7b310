package chat

import com.app.hero.model.MessageType

/** A chat line that the screen shows itself, at the time it is made. */
fun ChatItem(type: MessageType, content: String) = ChatMessage(type, 0, content, System.currentTimeMillis())

/** A private chat with one member. */
data class Conversation(val userId: String, val lastText: String)
