/*
 * Holds the state of a private chat with one partner. It first builds that state from navigation
 * arguments, then fetches a full profile when those arguments are incomplete and keeps an online
 * flag updated for the partner's id. The LiveRoomApi is closed when the view model is cleared.
 */
package com.app.hero.ui.page.live.audience

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.app.hero.model.SimpleUserInfo
import com.app.hero.ui.page.live.utils.LiveRoomApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import l1.StateViewModel
import v4.RoomManager

class LivePrivateChatViewModel(
    savedStateHandle: SavedStateHandle,
    private val okeLive: LiveRoomApi,
) : StateViewModel<LivePrivateChatViewState>() {
    override val state: MutableStateFlow<LivePrivateChatViewState>

    init {
        // A missing id falls back to "0", so toLongOrNull below yields 0 and the profile load
        // still runs.
        val userId = savedStateHandle.get<String?>("recUserId") ?: "0"
        val userName = savedStateHandle.get<String?>("recUserName") ?: ""
        val userAvatar = savedStateHandle.get<String?>("recUserHeadUrl") ?: ""
        val userLevel = savedStateHandle.get<Int?>("recUserLv") ?: 0
        // state has to be set before the launches below, because their blocks update it.
        state =
            MutableStateFlow(
                LivePrivateChatViewState(
                    chatUser =
                        SimpleUserInfo(
                            userId = userId,
                            userName = userName,
                            userAvatar = userAvatar,
                        ),
                    userLevel = userLevel,
                ),
            )
        // Fetch the partner's profile when the navigation arguments are incomplete
        if (userName.isEmpty() || userAvatar.isEmpty() || userLevel <= 0) {
            launch {
                loadWith {
                    val userInfo =
                        userId.toLongOrNull()?.let {
                            okeLive.loadSongById(it)
                        } ?: return@loadWith
                    state.update {
                        it.copy(
                            chatUser = userInfo,
                            userLevel = userInfo.count,
                        )
                    }
                }
            }
        }
        launch {
            // Each value emitted for this user id becomes the online flag. collectLatest drops a
            // pending update when a newer value arrives.
            okeLive.observeIsAdmin(userId).collectLatest { isOnline ->
                state.update {
                    it.copy(online = isOnline)
                }
            }
        }

        // The binding uses viewModelScope, so its work ends when this view model is cleared.
        RoomManager.getInstance().bind(viewModelScope, userId)
    }

    override fun onCleared() {
        // The API is closed before the base class clears the view model.
        okeLive.close()
        super.onCleared()
    }
}
