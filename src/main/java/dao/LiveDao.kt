/*
 * Holds the room's data in memory as MutableStateFlows of read-only maps and lists, and every
 * write swaps in a new value through update. changes merges five of the flows with drop(1), which
 * skips the value a StateFlow replays on collection, so only a later write fires it; the paging
 * sources watch it to go stale and read again. Writes to contacts, privateChats, items, lmUsers
 * and rooms don't fire it.
 */
package dao

import com.app.hero.model.Track
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.utils.GiftEvent
import com.app.hero.ui.page.live.utils.RoomUser
import entity.PrivateChat
import entity.PrivateChatContact
import entity.SongItem
import entity.StatsValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.update
import account.ServerClock
import androidx.paging.PagingSource
import w1.LiveUserRequest
import w1.UserEntry
import w1.ChatEntry
import chat.ChatMessage
import w1.UserHeader
import w1.UserCacheEntry

/**
 * The live room's local tables, kept for the app's run: the members' versions and cached user
 * data, the chat lines, private chats and their contacts, the boosts of each song and the AI
 * challenge items.
 */
open class LiveDao {
    /**
     * Kotlin's map plus and minus keep insertion order, so the keys stay in arrival order;
     * replacing a known member keeps their place.
     */
    private val users = MutableStateFlow<Map<Long, LiveUserRequest>>(emptyMap())
    /**
     * Each entry carries the info version it was saved from and its save time; removeExpired keeps
     * an entry whose member is gone from users and drops one whose version differs.
     */
    private val entries = MutableStateFlow<Map<Long, UserCacheEntry>>(emptyMap())
    val messages = MutableStateFlow<List<SongItem>>(emptyList())
    val roomUsers = MutableStateFlow<Map<Long, RoomUser>>(emptyMap())
    val contacts = MutableStateFlow<List<PrivateChatContact>>(emptyList())
    val privateChats = MutableStateFlow<List<PrivateChat>>(emptyList())
    /**
     * Song iid to the ids of the members who boosted it, in the order they were added.
     */
    val priorityUsers = MutableStateFlow<Map<Long, List<Long>>>(emptyMap())
    val items = MutableStateFlow<List<GiftEvent>>(emptyList())

    /** Each later change of the room's members, their data, messages or boosts. */
    val changes: Flow<Any?> get() = merge(users.drop(1), entries.drop(1), messages.drop(1), roomUsers.drop(1), priorityUsers.drop(1))

    /**
     * associateBy keeps the last entry for a repeated userId, and the merge replaces any entry
     * already cached for that user.
     */
    fun saveEntries(list: List<UserCacheEntry>) = entries.update { it + list.associateBy(UserCacheEntry::userId) }

    fun loadUser(id: Long): UserCacheEntry? = entries.value[id]

    fun loadAll(): List<UserCacheEntry> = entries.value.values.toList()

    fun deleteUsers(vararg ids: Long) = entries.update { it - ids.toSet() }

    /** Drops the cached data of members whose version has changed since it was saved. */
    fun removeExpired() = entries.update { map ->
        map.filter { (id, entry) -> users.value[id]?.let { it.userInfoVersion == entry.cacheVersion } ?: true }
    }

    /** Drops the cached data saved before the given time (ns). */
    fun delayNanos(nanoTime: Long) = entries.update { map -> map.filterValues { it.time >= nanoTime } }

    /** Publishes the members again to those who observe them. */
    fun refreshAll() = users.update { it.toMap() }

    /**
     * Stores one member without the version check that insertUsers returns.
     */
    fun syncUsers(request: LiveUserRequest) = users.update { it + (request.userId to request) }

    /** Saves the members and gives the ids whose cached data is of another version. */
    fun insertUsers(vararg requests: LiveUserRequest): List<Long> {
        // Stores every request before checking versions; when an id repeats in one call, the map
        // keeps the last request.
        users.update { it + requests.associateBy(LiveUserRequest::userId) }
        // A missing entry gives null, which == true rejects, so members with nothing cached aren't
        // returned. Example: cached version 3 and request version 4 returns the id, while equal
        // versions do not. A repeated id can appear twice.
        return requests.filter { r -> entries.value[r.userId]?.let { it.cacheVersion != r.userInfoVersion } == true }
            .map(LiveUserRequest::userId)
    }

    /**
     * For an unknown id the same map comes back, so StateFlow publishes nothing.
     */
    fun updateUser(userId: Long, vehicle: Int) = users.update { map ->
        map[userId]?.let { map + (userId to it.copy(flags = vehicle)) } ?: map
    }

    fun removeUser(id: Long) = users.update { it - id }

    fun clearUsers() = users.update { emptyMap() }

    fun userIds(): List<Long> = users.value.keys.toList()

    fun hasUsers(vararg ids: Long): Boolean = ids.all { it in users.value }

    /**
     * Emits on every write to users, even when the answer is unchanged.
     */
    fun observeUsersExist(vararg ids: Long): Flow<Boolean> = users.map { map -> ids.all { it in map } }

    /** The first members of the room, by the order they came in. */
    fun queueUserIds(limit: Int): Flow<List<Long>> = users.map { it.keys.take(limit) }

    /**
     * Appending fires changes, so every open chat and count source goes stale and reads again.
     */
    fun insertMessages(record: SongItem) = messages.update { it + record }

    /** How many lines each member wrote in the room, for those whose lines hold the query. */
    fun getCounts(roomId: Int, familyIdentity: Int, query: String): PagingSource<Int, StatsValue> = ListPagingSource(changes) {
        // An empty query counts every line, and a line with null content matches only then. Counts
        // follow each sender's first line: lines from 7, 8, 7 give (7, 2), then (8, 1).
        messages.value.filter { it.roomId == roomId && (query.isEmpty() || it.content?.contains(query) == true) }
            .groupingBy { it.sendUserId }.eachCount().map { (id, count) -> StatsValue(id, count) }
    }

    /** The room's chat lines, newest first, each with what is cached of its sender. */
    fun chatPagingSource(roomId: Int): PagingSource<Int, ChatEntry> = ListPagingSource(changes) {
        // asReversed is a view over the filtered copy, putting the newest line first; the sender's
        // cached data is null when it isn't loaded.
        messages.value.filter { it.roomId == roomId }.asReversed().map {
            ChatEntry(
                ChatMessage(it.type, it.sendUserId, it.content, 0, it.spanTexts, it.spanColors, it.spanData, it.userId),
                entries.value[it.sendUserId],
            )
        }
    }

    /**
     * A later insert for the same uid replaces the earlier member.
     */
    fun insertRoomUser(user: RoomUser) = roomUsers.update { it + (user.uid to user) }

    fun hasPrivateChatContact(roomId: Int, userId: String): Boolean =
        contacts.value.any { it.roomId == roomId && it.userId == userId }

    fun insertPrivateChatContact(contact: PrivateChatContact) = contacts.update { it + contact }

    fun insertPrivateChat(chat: PrivateChat) = privateChats.update { it + chat }

    /** The private lines the user received. */
    fun unreadCountFlow(): Flow<Int> = privateChats.map { list -> list.count { it.receiverId == ServerClock.getUserId().toString() } }

    /** The members who boosted the song. */
    fun getSongUserIds(iid: Long): List<Long> = priorityUsers.value[iid].orEmpty()

    /** Adds the users to those who boosted the song. */
    fun updateSongUsers(iid: Long, userIds: LongArray) =
        priorityUsers.update { it + (iid to (it[iid].orEmpty() + userIds.toList()).distinct()) }

    /**
     * Replaces the song's list outright, keeping the given order and any repeats, while
     * updateSongUsers merges and drops repeats.
     */
    fun setPriorityUsers(iid: Long, vararg userIds: Long) = priorityUsers.update { it + (iid to userIds.toList()) }

    fun addItem(item: GiftEvent) = items.update { it + item }

    /** The members linked to each song's singer. */
    val lmUsers = MutableStateFlow<Map<Long, List<Track>>>(emptyMap())

    fun observeLmUsers(iid: Long): Flow<List<Track>> = lmUsers.map { it[iid].orEmpty() }

    /** What the room saved under the key: its info. */
    fun observeRoomData(roomId: Int, key: String?): Flow<LiveInfo?> = rooms.map { it[roomId] }

    /** The members who boosted the song, or all members when includeAll, with their cached data. */
    fun memberPagingSource(targetId: Long, includeAll: Boolean): PagingSource<Int, Any> = ListPagingSource(changes) {
        // includeAll takes every present member in arrival order; otherwise it takes the song's
        // boosters, who stay listed until replaced and need not still be in users.
        val ids = if (includeAll) users.value.keys.toList() else priorityUsers.value[targetId].orEmpty()
        // The header holds only the id; the cached data is null for a member not yet loaded.
        ids.map { UserEntry(UserHeader(it), entries.value[it]) }
    }

    /**
     * Room id to its info; it is outside changes, so it is observed directly.
     */
    val rooms = MutableStateFlow<Map<Int, LiveInfo>>(emptyMap())

    fun updateRoom(info: LiveInfo) = rooms.update { it + (info.roomId to info) }
}
