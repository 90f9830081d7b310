package w1

import com.mir.okelive.QueueUser

/** A room member's cached user data, with the version it was fetched at and when it was saved (ns). */
class UserCacheEntry(val userId: Long, val cacheVersion: Int, val userData: ByteArray, val time: Long)

/** A room member's version as the room gives it, and whether the member has a car (1), none (0). */
data class LiveUserRequest(val userId: Long, val userInfoVersion: Int, val flags: Int = -1) {
    constructor(user: QueueUser) : this(user.userId, user.version)
}

/** A line of the public chat with what is cached of its sender. */
class ChatEntry(val header: chat.ChatMessage, val info: UserCacheEntry?)

/** A room member with what is cached of it. */
class UserEntry(val header: UserHeader, val info: UserCacheEntry?)

class UserHeader(val uid: Long)
