/*
 * Plain data holders for older screens: level settings, a queue song, private chat lines and their
 * grouping by user. ChatPrivateInfo keeps the raw JSON and parses it lazily, only to find the
 * other party of the chat.
 */
package okemodel

import com.google.gson.JsonParser

/** A room level as the older screens read it. */
class LevelInfo {
    var levelId = 0
    var name = ""
    var nameColor = ""
    var iconUrl = ""
    var minScore = 0
    var bgUrl = ""
    var frameUrl = ""
    var effectUrl = ""
}

/** A queue song as the older screens read it. */
class QueueSong {
    enum class QueueSingType(val value: Int) { QueueSingType_Normal(0), QueueSingType_Present(1), QueueSingType_AIQA(3) }

    private var uid = 0L
    private var users: ArrayList<String> = ArrayList()
    var songId: String? = null
    var songName: String? = null
    var songArtist: String? = null
    var songType = 0
    var lrcType = 0
    var singType = 0
    var rate = 0
    var mode = 0
    var tag: String? = null
    var isTop = false
    var ytVideoId: String? = null
    var ytOffset = 0
    var ytBackup = 0
    var questionWebZipUrl: String? = null
    var questionWebZipVersion = 0
    var songFileVersion = 0
    var questionGates: String? = null
    var specifyTip: String? = null

    fun setSongUid(uid: Long) {
        this.uid = uid
    }

    fun getSongUid(): Long = uid

    fun setUserIds(ids: ArrayList<String>) {
        // Keeps the caller's list itself, so later changes to that list show through getUserIds.
        users = ids
    }

    fun getUserIds(): List<String> = users
}

/** A private chat line as JSON, with the other user of the chat. */
class ChatPrivateInfo private constructor(private val json: String) {
    /** The other user: the receiver when the user sent it, else the sender. */
    val userId: String? by lazy {
        // Parsed once, on first read; malformed JSON or a field that isn't a string gives null.
        runCatching {
            val obj = JsonParser.parseString(json).asJsonObject
            val sender = obj.get("sendUserId")?.asString
            // When the current user is the sender, this gives the receiver; otherwise it gives the
            // sender. A missing sendUserId gives null.
            if (sender == account.ServerClock.getUserId().toString()) obj.get("userId")?.asString else sender
        }.getOrNull()
    }

    companion object {
        fun getJson(info: ChatPrivateInfo): String = info.json

        /**
         * A null string gives null; the JSON itself is not checked until userId is read.
         */
        fun parse(json: String?): ChatPrivateInfo? = json?.let { ChatPrivateInfo(it) }
    }
}

/** A user the user chats with in private, and the lines not yet read. */
class PrivateChatItem(val userId: String) {
    var unreadCount = 0
    val messages = ArrayList<ChatPrivateInfo>()
}
