/*
 * Plain records of room chat lines, private chat contacts and lines, and queue songs. A QueueItem
 * pairs a QueueRecord with a cached user entry that may be absent, and LiveManager.resolveFileName
 * names a song's cache file from that record's id.
 */
package entity

import com.app.hero.model.MessageType
import com.app.hero.model.entities.ChatContentType

/** A chat line of the room as the local database stores it. */
data class SongItem(
    val roomId: Int,
    val type: MessageType,
    val content: String?,
    val spanTexts: List<String>?,
    val spanColors: List<String>?,
    val spanData: List<String>?,
    val msgId: String?,
    val avatar: String?,
    val medal: String?,
    val badge: String?,
    val bubble: String?,
    val sendUserId: Long,
    val userId: Long,
)

/** A member the user has chatted with in private; a smaller order comes first. */
data class PrivateChatContact(val roomId: Int, val userId: String, val order: Long)

/** A private chat line. */
data class PrivateChat(
    val roomId: Int,
    val chatType: ChatContentType,
    val content: String,
    val sendAt: Long,
    val sendId: String,
    val receiverId: String,
)

/** A song of the queue with what is cached of its singer. */
class QueueItem(val record: QueueRecord, val detail: w1.UserCacheEntry?)

/**
 * The id makes the cache file name: id 42 gives "song_42".
 */
class QueueRecord(val id: Long)
