/*
 * Bundles the live page's state into one immutable value. Counts, chat, gifts, rewards, callbacks,
 * previews, playback position and duration arrive as flows that consumers collect. Ad point info,
 * stage background, sing content and the live user are plain snapshot fields. currentSong is
 * derived from singContent on every read instead of being stored.
 */
package com.app.hero.ui.page.live

import chat.ChatEnvelope
import com.app.hero.model.LiveSong
import com.app.hero.model.Track
import com.app.hero.model.UserProfile
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import com.app.hero.ui.page.live.utils.AiChallengeManager
import com.app.hero.ui.page.live.utils.GiftEvent
import com.app.hero.ui.page.live.utils.PayloadKind
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

data class LiveViewState(
    val gesturesEnabled: Boolean = false,

    val userCount: StateFlow<Int>,

    val songCount: Flow<Int>,
    val publicChatMsg: Flow<ChatEnvelope<LivePublicChatMsgItem>>,
    val privateChatUnread: Flow<Boolean>,
    val liveGift: SharedFlow<GiftEvent>,
    val roomReward: StateFlow<LiveEvent2>,
    val roomADPointInfo: RoomADPointInfo? = null,
    val liveCallback: SharedFlow<PayloadKind>,
    val userPreview: StateFlow<List<Track>>,
    val roomStageBG: RoomStageBackground? = null,

    val singContent: LiveSingContent = LiveSingContent.NoSongContent,

    val aiqaManager: AiChallengeManager,
    val liveUser: UserProfile? = null,
    val livePosition: StateFlow<Float>,
    val liveDuration: StateFlow<Float>,
) {
    /**
     * The JVM name is renamed because the property's default getter name would clash with the
     * getCurrentSong function declared below.
     */
    @get:JvmName("currentSongValue")
    val currentSong: LiveSong? get() = getCurrentSong()

    fun getCurrentSong(): LiveSong? {
       // The when covers each LiveSingContent case, so the song is resolved from whatever content
       // type the state currently holds.
       return when(singContent) {
            is LiveSingContent.SongContent -> singContent.song.value
            // With no song content there is no current song, so null is returned.
            LiveSingContent.NoSongContent -> null
            is LiveSingContent.FigureShow -> singContent as LiveSong
        }
    }
}
