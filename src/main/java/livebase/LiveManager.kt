/*
 * Extends RoomManager with the state the older screens read: connection, departed members, voice
 * level, buffer size, room info, a score board, the lottery's last message and a recorder's
 * player. Room callbacks such as onEnterSuccess and onUserLeft update that state, and some of them
 * also reach the LiveRoomListener when one is set. Subclasses answer the abstract queries, and
 * resetState clears the departed members and room info of the current manager, if it is a
 * LiveManager.
 */
package livebase

import android.media.MediaPlayer
import com.app.hero.ui.page.live.LiveInfo
import kotlinx.coroutines.CoroutineScope
import okemodel.ChatPrivateInfo
import okemodel.LevelInfo
import okemodel.QueueSong
import org.json.JSONObject
import com.app.hero.model.GSON
import v4.RoomManager
import y4.LiveRoomListener

/**
 * The room as the app's older screens use it: the room manager, with what each screen asks of the
 * room. The mediator answers for the attached room.
 */
abstract class LiveManager : RoomManager() {
    /** The score shown while the user sings. */
    class ScoreBoard {
        var score = 0
        var lineScore = 0
        var combo = 0
    }

    /** The lottery's last message, until the room is left. */
    class LotteryManager {
        /**
         * Only the newest message is kept; each one replaces the last.
         */
        var last: JSONObject? = null
            private set

        fun onMessage(message: JSONObject) {
            last = message
        }

        fun release() {
            last = null
        }
    }

    /** What the user records: its playback starts once the recording opens. */
    class Recorder(val audioPlayer: MediaPlayer?)

    val scoreBoard = ScoreBoard()
    protected val lotteryManager = LotteryManager()
    protected var recorder: Recorder? = null

    /** The room's info as the older screens read it. */
    private var room: LiveInfo? = null

    var isConnected = false
        private set

    /** The members who left, and the last voice volume and buffer size heard. */
    val leftUsers = mutableSetOf<Long>()
    var voiceVolume = 0f
        private set
    var lastBufferSize = 0
        private set

    /** The older screens' listener of the room, while one is set. */
    private var listener: LiveRoomListener? = null

    fun setListener(listener: LiveRoomListener?) {
        this.listener = listener
    }

    /** The user added a song; they have songCount in the queue now. */
    fun onSongAdded(songCount: Int, songId: String?, songName: String?) {
        // With no listener set, the song count is dropped.
        listener?.onSongAdded(songCount, songId, songName)
    }

    /** The room's info, and the user's queue song, as JSON for the screens they are handed to. */
    override fun getRoomInfo(): java.io.Serializable? = room?.let { GSON.toJson(it) }

    /**
     * The room info and the queue song are serialized as JSON strings, which serve as the
     * Serializable; the result is null when there is no room or no song for that user.
     */
    override fun getQueueItem(userId: String): java.io.Serializable? = getQueueSongByUser(userId)?.let { GSON.toJson(it) }

    /**
     * Binding a user only clears their unread count, which is left to the subclass.
     */
    override fun bind(scope: CoroutineScope, userId: String) = clearUnread(scope, userId)

    protected fun updateRoomInfo(info: LiveInfo) {
        room = info
    }

    protected open fun onChatPrivate(info: ChatPrivateInfo) {}

    protected open fun onSongChanged(uid: Long) {}

    protected open fun reportSong(type: Int, uid: Long, userId: String, songName: String, songArtist: String) {}

    protected fun releasePlayer() {
        // The player is released before the recorder is dropped, so its resources are freed and
        // not just unreferenced.
        recorder?.audioPlayer?.release()
        recorder = null
    }

    protected fun releaseResources() {
        // Clears only the departed members and the room info; the connection flag and the listener
        // stay as they are.
        leftUsers.clear()
        room = null
    }

    open fun onRecordIsOpend() {}

    fun onUserLeft(userId: Long) {
        leftUsers += userId
    }

    fun on16kBufOut(buf: ByteArray?, len: Int) {
        // Only the length is kept, not the buffer itself.
        lastBufferSize = len
    }

    fun onDisConnected() {
        // Departed members stay recorded until the next successful entry.
        isConnected = false
    }

    fun onEnterSuccess() {
        // Entering marks the room connected and clears the departures, so leftUsers holds only
        // members who leave after this entry; the listener is told last.
        isConnected = true
        leftUsers.clear()
        listener?.onEnterSuccess()
    }

    fun onVoiceVolume(volume: Float, time: Long) {
        voiceVolume = volume
    }

    /** The file the SDK plays for the song: its name in the media cache. */
    fun resolveFileName(item: entity.QueueItem): String = "song_${item.record.id}"

    /**
     * The concrete room answers these; getQueueItem relies on getQueueSongByUser, and bind relies
     * on clearUnread.
     */
    abstract fun getUnreadCount(): Int
    abstract fun getLevelInfoByIcon(lvIconUrl: String?): LevelInfo?
    abstract fun getLevelNumber(lvIconUrl: String?): Int
    abstract fun getUserNickName(userId: String?): String?
    abstract fun applyBackground(aBgId: String?)
    abstract fun previewBackground(aBgId: String?)
    abstract fun sendPrivateChat(info: ChatPrivateInfo?)
    abstract fun isSinging(): Boolean
    abstract fun getSessionInfo(): String?
    abstract fun onSongPlayed(aSongId: Long, aDuration: Long, count: Int)
    abstract fun getQueueSong(key: Long): QueueSong?
    abstract fun insertQueueSong(info: QueueSong?)
    abstract fun updateQueueSong(info: QueueSong?)
    abstract fun getQueueSongByUser(userId: String?): QueueSong?
    abstract fun isMemberOnline(userId: String?): Boolean
    abstract fun setMonitorEnabled(on: Boolean)
    abstract fun setRecordVolume(aValue: Float)
    abstract fun clearUnread(scope: CoroutineScope, userId: String)
    abstract fun hasCurrentSong(): Boolean
    abstract fun isAttached(): Boolean
    abstract fun reportCurrentSong(type: Int)
    abstract fun isCompereSinging(): Boolean
    abstract fun setEffectVisible(isGift: Boolean, visible: Int)
    abstract fun sendChat(info: ChatPrivateInfo?)
    abstract fun onReceiveMessage(data: ByteArray?)
    abstract fun onUpdateCacheUserInfo(longs: LongArray?)
    abstract fun sendChatTo(info: ChatPrivateInfo?, toUsers: LongArray)
    abstract fun getLevelInfo(lv: Int): LevelInfo?
    abstract fun isUserOffline(userId: String?): Boolean

    companion object {
        /** Forgets what the older screens kept of the last room. */
        fun resetState() {
            // Acts only when the shared RoomManager is a LiveManager; any other manager is left
            // alone.
            RoomManager.getInstance().let { if (it is LiveManager) it.releaseResources() }
        }
    }
}
