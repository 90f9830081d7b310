/*
 * Holds the room engine's helpers: room arguments and background work, member and follow stores
 * backed by the user cache, the lyric reader, the heartbeat loop, the game state holder, and small
 * value types the engine passes around. Most of them wrap a cache, dao or SDK call so the engine
 * reads it under its own names.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.Track
import com.mir.okelive.QueueUser
import dao.ListPagingSource
import dao.LiveDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import request.UserRequest
import java.io.File
import logging.LiveLog
import storage.LyricCodec

/** The room the engine is in; a room without an id is no room. */
data class RoomArgs(val id: Int = 0) {
    fun roomId(): Int = id
}

/** The room's background work, stopped when the room closes. */
class RoomWorker(private val scope: CoroutineScope) {
    /**
     * Cancels the scope's running jobs but not the scope itself, so the scope can launch new work
     * after a stop.
     */
    fun stop() = scope.coroutineContext.cancelChildren()
}

/** The room's members: those the SDK lists, each read from the user cache. */
class MemberRepository(private val cache: LiveUserCache, private val dao: LiveDao) {
    /** Members are always kept in the cache. */
    fun isCacheEnabled(): Boolean = true

    suspend fun find(id: Long): RoomUser? = cache.getUserOrFetch(id)

    suspend fun loadMember(user: QueueUser): RoomUser? = cache.getLiveUser(user)

    suspend fun removeMember(userId: Long) = cache.deleteUser(userId)

    suspend fun refreshMembers(ids: LongArray) = cache.clearCache(*ids)

    fun clearRoom(roomId: Int) = dao.clearUsers()

    /** The room's members, each as the cache knows it. */
    fun getMembers(roomId: Int): androidx.paging.PagingSource<Int, RoomUser> =
        ListPagingSource(dao.changes) { dao.userIds().map { id -> cache.peekUser(id) ?: RoomUser(id) } }
}

/** Whom the user follows in the room, and the room users it has fetched. */
class LiveUserStore(private val cache: LiveUserCache) {
    /**
     * Holds the followed ids; each follow update replaces the set, so every followState flow emits
     * again.
     */
    private val followed = MutableStateFlow<Set<Long>>(emptySet())

    /**
     * Emits on every change to the set, even when the answer for this id stays the same.
     */
    fun followState(id: Long): Flow<Boolean> = followed.map { id in it }

    fun load(id: Long, scope: CoroutineScope) = cache.prefetchUser(id, scope)

    suspend fun update(id: Long, data: UserRequest): Track {
        // A follow request adds the id and any other request removes it; the user returned is the
        // cached or fetched one, or one with only the id.
        followed.update { if (data.follow) it + id else it - id }
        return cache.getUserOrFetch(id) ?: RoomUser(id)
    }
}

/** What the song player tells the stage. */
sealed interface MtvPlayerEvent {
    object Empty : MtvPlayerEvent
}

/** The room's messages as they go through the engine. */
class MessageChannel(val messages: SharedFlow<LiveMessage>)

/** How the host's background music goes on after a piece ends. */
enum class LoopMode { All, One, Shuffle }

/**
 * The singer's audio as the room records it: the room's messages go on through its callback, and
 * the song's end is left to the room.
 */
class AudioEngine(
    songUserId: Long,
    config: remote.LiveConfig,
    liveDao: LiveDao,
    liveState: RoomEventListener,
    private val callback: AudioEngineCallback,
) {
    /**
     * Always reports the stop as not handled, which leaves the song's end to the room.
     */
    fun handleStop(song: LiveSong, finished: Boolean): Boolean = false
    fun shutdown() {}
    suspend fun emit(message: LiveMessage) = callback.sdk.getAudioEngine().emit(message)
}

/** Where the audio engine hands the room's messages: the engine's own flow of them. */
class AudioEngineCallback(val sdk: OkeLiveSdk)

/** What the engine tells the room's screens beside the room's own events. */
sealed interface SdkEvent {
    /** A backup song was passed to another member: show the gift notice. */
    object Notice : SdkEvent
}

/** The user's record of the song being sung. */
class SingRecord {
    /**
     * position is the last reported play position and id is the record's start time in ms; 0 means
     * no record has started.
     */
    private var position = 0
    private var id = 0L

    fun updatePosition(position: Int) {
        this.position = position
        // The id is set once, at the first position update, from the wall clock in ms.
        if (id == 0L) id = System.currentTimeMillis()
    }

    fun recordId(): Long = id

    /**
     * A record is finished once it has started and its position is above 0: updatePosition(0)
     * alone starts it without finishing it, and a later updatePosition(1500) finishes it.
     */
    fun isFinished(): Boolean = id != 0L && position > 0
}

val LmState.lmRole: RoleType get() = role

/** An initiator's mic follows the link's all-mute switch. */
fun LmState.shouldMute(): Boolean = isAllMute()

/**
 * Reads a song's lyric: a lyric file holds, in LyricCodec, the time in ms that the lyric starts
 * at, then the "[mm:ss.xx]text" lines.
 */
class LyricParser {
    // Reads the lyric from the bytes; src only names the file in the log when there is no lyric.
    fun parse(aLyric: ByteArray, src: File): Pair<Int, List<lyric.LyricLine?>>? =
        read(aLyric)?.let { (_, skip, lines) -> skip to lines }.also { if (it == null) LiveLog.info("no lyric in $src") }

    /** The lyric file's text beside its start and lines; null when the song has no lyric. */
    fun parseWithText(src: File): Triple<String, Int, List<lyric.LyricLine?>>? = if (src.isFile) read(src.readBytes()) else null

    // Any failure in decoding or reading gives null, as does text with no timed line.
    private fun read(bytes: ByteArray) = runCatching {
        LyricCodec.decode(bytes).use { it.readInt() to it.readUtf8() }
    }.getOrNull()?.let { (skip, text) -> lines(text)?.let { Triple(text, skip, it) } }

    companion object {
        /**
         * Matches "[mm:ss]text" or "[mm:ss.f]text", and the bracket has to open the trimmed line.
         */
        private val line = Regex("""\[(\d+):(\d+)(?:\.(\d+))?](.*)""")

        /** A lyric that the singer shared: its start, its text's length, the text and the singer. */
        fun parse(song: com.app.hero.model.LiveSong, bytes: ByteArray): Pair<Int, List<lyric.LyricLine>>? = runCatching {
            // This form reads the start in ms, then a byte length, then exactly that many bytes of
            // text.
            LyricCodec.decode(bytes).use { it.readInt() to it.readUtf8(it.readInt().toLong()) }
        }.getOrNull()?.let { (startMs, text) -> lines(text)?.let { startMs to it } }

        /**
         * Fractions become ms by padding or cutting them to three digits: "[01:02.5]hi" gives
         * 60000 + 2000 + 500 = 62500 ms, and "[01:02]hi" gives 62000. Lines that don't match are
         * dropped, and when none is left the result is null.
         */
        private fun lines(text: String): List<lyric.LyricLine>? = text.lines().mapNotNull { text ->
            line.matchEntire(text.trim())?.destructured?.let { (m, s, f, str) ->
                lyric.LyricLine(m.toLong() * 60_000 + s.toLong() * 1000 + (f.padEnd(3, '0').take(3).toLongOrNull() ?: 0), str)
            }
        }.takeIf { it.isNotEmpty() }
    }
}

/** Runs the room's heartbeat: every ten seconds while the room is entered. */
class SessionMonitor(private val scope: CoroutineScope) {
    private var job: kotlinx.coroutines.Job? = null

    fun isRunning(): Boolean = job?.isActive == true

    /**
     * The loop sends a heartbeat first and then waits 10000 ms, until stop cancels the job or the
     * scope ends.
     */
    fun start(sdk: OkeLiveSdk) {
        job = scope.launch {
            while (true) {
                sdk.onHeartbeat()
                kotlinx.coroutines.delay(10_000)
            }
        }
    }

    fun stop() {
        job?.cancel()
        // Clearing the job makes isRunning false at once.
        job = null
    }
}

/** Whether entrances are shown: the room's "enter" message switch. */
class EntrancePrefs(private val set: RoomMsgSet) {
    fun isEnabled(): Boolean = set.enter
}

/** The room's settings as its info last gave them. */
class LiveSettingsHolder {
    /**
     * Holds a default LiveSetting until the first update.
     */
    var settings = com.app.hero.model.LiveSetting()
        private set

    fun update(settings: com.app.hero.model.LiveSetting) {
        this.settings = settings
    }
}

/** Counts the queue's songs whose name holds the key (all of them for an empty key). */
class CountTransform(private val sdk: OkeLiveSdk) : suspend (String) -> Flow<Int> {
    /**
     * Counts again on every queue change: with the songs "Blue", "Blue Sky" and "Red" and the key
     * "Blue", it emits 2; contains is case-sensitive.
     */
    override suspend fun invoke(key: String): Flow<Int> =
        sdk.songs.map { songs -> songs.count { key.isEmpty() || it.songName.contains(key) } }
}

/** The mini game as the room shows it: open or not, paused, the game chosen and its last data. */
data class GameState(val open: Boolean = false, val paused: Boolean = false, val gameId: Int = 0, val data: String? = null)

/** The room's mini game, kept as its state. */
class RoomGameController : LiveGameController {
    private val mutableState = MutableStateFlow(GameState())
    override val state: kotlinx.coroutines.flow.StateFlow<GameState> get() = mutableState

    /**
     * Game data arrives as bytes and is kept as UTF-8 text.
     */
    override fun onData(data: ByteArray) = mutableState.update { it.copy(data = data.decodeToString()) }

    override suspend fun open() = mutableState.update { it.copy(open = true, paused = false) }

    /**
     * Closing resets everything, including the chosen game and its data.
     */
    override suspend fun close() = mutableState.update { GameState() }

    /**
     * Pausing takes effect only while the game is open.
     */
    override suspend fun pause() = mutableState.update { it.copy(paused = it.open) }

    override suspend fun resume() = mutableState.update { it.copy(paused = false) }

    override suspend fun select(id: Int) = mutableState.update { it.copy(gameId = id) }
}

/** A bubble's sound: where to load it, its version, and whose volume it plays at. */
class BubbleSound(override val url: String, override val version: Int, override val type: BubbleType) :
    com.app.hero.model.VersionedResource, TypedItem {
    /**
     * The key joins type, url and version, so each version of a sound gets a key of its own.
     */
    override val key: String get() = "$type:$url:$version"
}

/** The colours named in chat lines, stored as "r|g|b". */
enum class SpanColor(val key: String) { Red("red"), Blue("blue") }
