/*
 * Drives the live background picker. It first builds a view state with a system tips chat message
 * and the room's audience, online-count and queue-size flows. It then loads the room's background
 * list and opens the picker on the background currently in use. Applying a background saves it
 * through the repository, broadcasts a `ROOM_DECORATE_BG` message to the room, and then runs the
 * caller's callback. When the screen's ViewModel is cleared, it calls `setAutoPlay` on the room
 * API before the base cleanup.
 */
package com.app.hero.ui.page.live.backgroundSet

import android.content.res.Resources
import base.BaseViewModel
import chat.ChatItem
import com.app.hero.model.MessageType
import com.app.hero.model.UrlBuilder
import com.app.hero.ui.R
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import com.app.hero.ui.page.live.utils.ChatMessage
import com.app.hero.ui.page.live.utils.LiveRoomApi
import com.app.hero.ui.page.live.utils.LiveRoomModels
import com.app.hero.ui.page.live.utils.MessageDispatcher
import com.app.hero.ui.page.live.utils.RoomUser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import repository.BackgroundRepository

class LiveBackgroundSetViewModel(
    private val repository: BackgroundRepository,
    private val okeLive: LiveRoomApi,
    appResources: Resources,
) : BaseViewModel<LiveBackgroundSetViewState, BackgroundSetIntent>() {
    override val uiState: MutableStateFlow<LiveBackgroundSetViewState>

    init {
        // The state is there before the backgrounds' answer, which may come back at once.
        uiState = MutableStateFlow(
            LiveBackgroundSetViewState(
                chatMsgItem = LivePublicChatMsgItem(
                    ChatItem(
                        type = MessageType.SYSTEM,
                        content = appResources.getString(R.string.live_background_set_tips)
                    ),
                    RoomUser(
                        0L,
                        appResources.getString(R.string.system_message),
                    ),
                ),
                userPreview = okeLive.observeAudience(),
                userCount = okeLive.observeOnlineCount(),
                songCount = okeLive.observeQueueSize(),
            )
        )
        launch {
            repository.observeDecorate(MessageDispatcher.roomId, userId)
                .collectResult { bgData ->
                    val state = okeLive.uiState.value
                    // The room's current background URL has the list's prefix stripped so it can
                    // be compared with plain item names.
                    val url = state.roomDecorate?.backgroundInfo?.url
                        ?.removePrefix(bgData.prefix ?: "")
                    // With item names [a, b, c] and URL "b", the page is 1; a null URL or a name
                    // not in the list gives -1, which falls back to page 0.
                    val initialPage = (bgData.items.indexOfFirst { it.name == url })
                        .takeUnless { it < 0 } ?: 0
                    // Only the page and background data are replaced; the chat item and the three
                    // flows from the initial state are kept.
                    uiState.update {
                        it.copy(
                            initialPage = initialPage,
                            decorateBg = bgData
                        )
                    }
                }
        }
    }

    override fun onCleared() {
        okeLive.setAutoPlay()
        super.onCleared()
    }

    private fun applyBackground(index: Int, onComplete: () -> Unit) {
        launch {
            // `index` must be a valid position in the loaded items list; the list is read from the
            // latest state when the coroutine runs.
            val item = viewState.value.decorateBg.items[index]
            repository.setBackground(MessageDispatcher.roomId, userId, item.url)
                .collectResult {
                    okeLive.sendLiveMsg(
                        ChatMessage(
                            type = MessageType.ROOM_DECORATE_BG,
                            roomId = userId,
                            data = LiveRoomModels.RoomDecorateBg(
                                originUrl = item.url,
                                localUrl = UrlBuilder.join(
                                    viewState.value.decorateBg.prefix,
                                    item.name,
                                ),
                                alpha = item.maskAlpha,
                            ).toJsonElement()
                        ),
                    )
                    // The callback runs only inside the result block for the save, after the room
                    // message has been sent.
                    onComplete()
                }
        }
    }

    fun dispatch(intent: BackgroundSetIntent) {
        when (intent) {
            is BackgroundSetIntent.ApplyBackground -> applyBackground(intent.index, intent.onComplete)
        }
    }
}
