/*
 * Builds the screen's state once from the saved "iid", combining a vote count flow and a paged
 * list cached in viewModelScope. dispatch maps intents onto LiveRoomApi calls, and onCleared
 * closes the api.
 */
package com.app.hero.ui.page.live.priority

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import com.app.hero.ui.page.live.utils.LiveRoomApi
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import l1.BaseViewModel

class PriorityViewModel @Inject constructor(
    private val okeLive: LiveRoomApi,
    savedStateHandle: SavedStateHandle
) : BaseViewModel<PriorityViewState, PriorityIntent, Unit>() {

    /**
     * If the "iid" argument is missing, the id falls back to 0, and 0 is still passed to the api.
     */
    private val userId: Long = savedStateHandle["iid"] ?: 0L

    private val viewState = MutableStateFlow(
        value = PriorityViewState(
            priorityCount = okeLive.observeVotes(userId),
            priorityList = okeLive.priorityList(userId, isVideo = false)
                .cachedIn(viewModelScope),
        )
    )

    override fun mutableState() = viewState

    override fun onCleared() {
        okeLive.close()
        super.onCleared()
    }

    fun dispatch(intent: PriorityIntent) {
        return when (intent) {
            is PriorityIntent.LoadUser -> performUserAction(intent.id)
        }
    }

    private fun performUserAction(userId: Long) {
        okeLive.observeUser(viewModelScope, userId)
    }
}
