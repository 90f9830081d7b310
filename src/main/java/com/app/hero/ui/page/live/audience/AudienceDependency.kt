package com.app.hero.ui.page.live.audience

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.filter
import androidx.paging.map
import com.app.hero.model.Track
import com.app.hero.ui.page.live.utils.UserInfoCache
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import com.app.hero.ui.page.live.utils.LiveRoomApi
import inject.HttpServiceHolder
import network.HttpService
import repository.UserRepository

/** What the audience screens ask of the backend. */
interface AudienceDependency

class AudienceRepository : AudienceDependency, HttpServiceHolder {
    override lateinit var httpService: HttpService
}

/** The room's members, their songs and vehicles, for the audience screens. */
class AudienceViewModel(
    private val dependency: AudienceDependency,
    private val okeLive: LiveRoomApi,
    private val users: UserRepository,
) : ViewModel() {
    private val members = okeLive.observeAudience(viewModelScope).map { page -> page.map { it as Track } }.cachedIn(viewModelScope)

    val viewState = MutableStateFlow(
        AudienceViewState(
            songList = okeLive.songs.map { songs ->
                PagingData.from(songs.mapIndexed { index, song ->
                    LiveUserSong(song, UserInfoCache.fromSong(song), !users.hasUsers(song.uid), 0, index)
                })
            },
            userList = members,
            vehicleCount = okeLive.userPreview(Int.MAX_VALUE).map { list -> list.filterIsInstance<Track>().count { it.description.isNotEmpty() } },
            vehicleList = members.map { page -> page.filter { it.description.isNotEmpty() } },
            privateChatConvo = emptyFlow(),
            priorityCount = okeLive.currentSong.flatMapLatest { song -> song?.let { okeLive.observeVotes(it.timestamp) } ?: flowOf(0) },
            priorityList = okeLive.currentSong.flatMapLatest { song -> song?.let { okeLive.priorityList(it.timestamp) } ?: flowOf(PagingData.empty()) },
        )
    )

    /** A member not loaded yet is fetched. */
    fun dispatch(action: AudienceAction) {
        if (action is AudienceAction.UserIdAction) okeLive.observeUser(viewModelScope, action.userId)
    }
}

/** The view-model keys of the audience view models, by their class names. */
object AudienceHintModule {
    @JvmStatic
    fun hint() = "com.app.hero.ui.page.live.audience.LiveDrawerViewModel"
}

object AudienceLabelModule {
    @JvmStatic
    fun label() = "com.app.hero.ui.page.live.audience.AudienceViewModel"
}

object AudienceTitleModule {
    @JvmStatic
    fun title() = "com.app.hero.ui.page.live.audience.LivePrivateChatViewModel"
}
