package com.app.hero.ui.page.live

import chat.ChatEnvelope
import com.app.hero.model.LiveSong
import com.app.hero.model.Track
import com.app.hero.model.UserProfile
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import com.app.hero.ui.page.live.utils.AiChallengeManager
import com.app.hero.ui.page.live.utils.GiftEvent
import com.app.hero.ui.page.live.utils.PayloadKind
import kotlinx.coroutines.flow.SharedFlow as c0_2
import kotlinx.coroutines.flow.Flow as g_2
import kotlinx.coroutines.flow.StateFlow as m0_2

data class LiveViewState(
    val gesturesEnabled: Boolean = false,

    val userCount: m0_2<Int>,

    val songCount: g_2<Int>,
    val publicChatMsg: g_2<ChatEnvelope<LivePublicChatMsgItem>>,
    val privateChatUnread: g_2<Boolean>,
    val liveGift: c0_2<GiftEvent>,
    val roomReward: m0_2<LiveEvent2>,
    val roomADPointInfo: RoomADPointInfo? = null,
    val liveCallback: c0_2<PayloadKind>,
    val userPreview: m0_2<List<Track>>,
    val roomStageBG: RoomStageBackground? = null,

    val singContent: LiveSingContent = LiveSingContent.NoSongContent,

    val aiqaManager: AiChallengeManager,
    val liveUser: UserProfile? = null,
    val livePosition: m0_2<Float>,
    val liveDuration: m0_2<Float>,
) {
    /**
     * Returns the current song for the sing content, or null when there is none.
     */
    @get:JvmName("currentSongValue")
    val currentSong: LiveSong? get() = getCurrentSong()

    fun getCurrentSong(): LiveSong? {
       return when(singContent) {
            is LiveSingContent.SongContent -> singContent.song.value
            LiveSingContent.NoSongContent -> null
            is LiveSingContent.FigureShow -> singContent as LiveSong
        }
    }
}
