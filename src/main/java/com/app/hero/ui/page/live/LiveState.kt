/*
 * Defines the contract between the live screen and LiveViewModel: the state it observes, the
 * intents it sends, the one-shot effects it receives, and what the stage shows. RoomInfo
 * extensions give LiveInfo's fields the names the view model uses. LiveSongState holds the last
 * played song while its payments are asked for.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.HotUser
import com.app.hero.model.LiveSong
import com.app.hero.model.SongItem
import com.app.hero.model.UserProfile
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import com.app.hero.ui.page.live.utils.LiveReward
import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.model.SongLive
import com.app.hero.model.HostType
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import com.app.hero.ui.page.live.utils.LmState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import paging.PagedItems
import settings.RoomSettings

/** What the live room screen shows, as LiveViewModel keeps it. */
data class LiveState(
    val songCount: StateFlow<Int>,
    val onlineCount: Flow<Int>,
    val publicChat: Flow<PagedItems<LivePublicChatMsgItem>>,
    val hasGift: Flow<Boolean>,
    val userEvents: Flow<LiveEvent>,
    val toast: StateFlow<LiveToast?>,
    val messages: Flow<LiveMessage>,
    val hotUsers: StateFlow<List<HotUser>>,
    val danmu: Flow<LiveMessage>,
    val position: StateFlow<Float>,
    val duration: StateFlow<Float>,
    val pendingInput: String? = null,
    val entered: Boolean = false,
)

/** A room message shown as a toast. */
data class LiveToast(val text: String)

/** What the live room screen asks of LiveViewModel. */
sealed interface LiveIntent {
    /**
     * Intents that carry data are data classes, so two with the same values are equal; the ones
     * without data are singletons.
     */
    data class SwitchRoom(val roomId: Int) : LiveIntent
    data class SendMessage(val text: String) : LiveIntent
    data class SendMention(val text: String, val userIds: List<Int>) : LiveIntent
    data class UpdateSettings(val settings: RoomSettings) : LiveIntent
    data class LinkMic(val event: LiveEvent.LmEvent) : LiveIntent
    data class ShowUserProfile(val profile: UserProfile) : LiveIntent
    object EnterRoom : LiveIntent
    object CloseRoom : LiveIntent
    object StartRoom : LiveIntent
    object AgreePolicy : LiveIntent
    object NextToast : LiveIntent
    object HideInput : LiveIntent
    object SyncProgress : LiveIntent
    /**
     * A plain class because it holds a callback, so two instances are equal only when they are the
     * same object.
     */
    class ConfirmExit(val onConfirm: () -> Unit) : LiveIntent
    data class PlaySong(val song: SongItem) : LiveIntent
    data class TagUser(val userId: Long) : LiveIntent
    object PasswordVerified : LiveIntent
    object LogFlaggedRoom : LiveIntent
    object ClearNotice : LiveIntent
    object ClearCompleteJob : LiveIntent
    data class SetFullWebView(val show: Boolean) : LiveIntent
    object Retry : LiveIntent
    /**
     * Carries the same three values as the ShowInput effect.
     */
    data class SendInput(val text: String, val checked: Boolean, val index: Int) : LiveIntent
    object Reconnect : LiveIntent
}

/** What LiveViewModel asks the screen to do once. */
sealed interface LiveEffect {
    /**
     * LiveActivity acts on ShowInput only, and uses just its text; its other fields and the other
     * effects pass it by.
     */
    data class ShowInput(val text: String, val checked: Boolean, val index: Int) : LiveEffect
    data class ShowUserProfile(val profile: UserProfile) : LiveEffect
    object Reconnect : LiveEffect
}

/** The room's info as LiveViewModel names it. */
typealias RoomInfo = LiveInfo

val RoomInfo.needPolicy get() = isRuleOn
val RoomInfo.hasPassword get() = isLocked
val RoomInfo.password get() = roomPassword
val RoomInfo.isVipOnly get() = hasVip
/**
 * Any nonzero price counts, so both 5 and -1 need payment.
 */
val RoomInfo.needPay get() = pay != 0
val RoomInfo.levelJsonVersion get() = levelVersion
/**
 * A time of 0 or less means no countdown; 30 gives a 30-second countdown.
 */
val RoomInfo.hasCountdown get() = time > 0
val RoomInfo.countdownSeconds get() = time
/**
 * Compares as text: user 42 is the owner only when creatorUserId is exactly "42".
 */
fun RoomInfo.isOwner(userId: Long) = creatorUserId == userId.toString()

/** What the stage shows: no song, a song with its current state, or a figure show. */
sealed interface LiveSingContent {
    object NoSongContent : LiveSingContent

    /** A song on the stage: its current state, and the mic link of it while one is open. */
    class SongContent(val song: StateFlow<LiveCurrentSong?>, val lmStates: Flow<LmState>) : LiveSingContent {
        /**
         * All three names return the same song flow, and lmStateFlow returns the same mic-link
         * flow.
         */
        val currentSong get() = song
        val songFlow get() = song
        val lmStateFlow get() = lmStates

        /** The host who presents the song, when a host does. */
        val performer: LiveSong? get() = song.value?.takeIf { it.micType == HostType.Compere }
    }

    /** A fashion-show song: its pictures take the stage. */
    class FigureShow(song: LiveSong) : LiveSingContent, LiveSong by song

    companion object {
        /**
         * Checked in order. No song gives NoSongContent. A song with a fashion-show image gives
         * FigureShow, whatever the current state. Any other song gives SongContent, which holds
         * the flows rather than the song itself.
         */
        fun of(song: LiveSong?, current: StateFlow<LiveCurrentSong?>, lmStates: Flow<LmState>): LiveSingContent = when {
            song == null -> NoSongContent
            song.fashionShowImageUrl != null -> FigureShow(song)
            else -> SongContent(current, lmStates)
        }
    }
}

/** The stage's background: its image, its type and its status. */
data class RoomStageBackground(val id: Int = 0, val url: String = "", val type: Int = 0, val status: Int = 0) {
    fun stageType() = type
    fun stageStatus() = status
}

/** The room's reward result, shown over the room; none until the first. */
typealias LiveEvent2 = LiveReward?

/** Where the room shows an ad, and when. */
data class RoomADPointInfo(val url: String = "", val waitTime: Int = 0)

/** The song the user last played, while its payments are asked for. */
class LiveSongState {
    // Null when no song is held; setSong replaces the value and clear resets it, so collectors see
    // each change.
    val song = MutableStateFlow<SongLive?>(null)

    fun setSong(song: SongLive) {
        this.song.value = song
    }

    fun clear() {
        song.value = null
    }
}
