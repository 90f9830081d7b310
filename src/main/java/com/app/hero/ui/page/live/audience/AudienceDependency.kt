/*
 * Feeds the audience screens from the room engine, all held in one viewState built once: members
 * as a shared paging stream, songs with their vote counts, vehicles, and the current song's
 * priority list. dispatch turns screen actions into engine calls, either asking for a member or
 * acting on the queue and members from a menu.
 */
package com.app.hero.ui.page.live.audience

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.filter
import androidx.paging.map
import com.app.hero.model.Track
import com.app.hero.ui.page.live.utils.UserInfoCache
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import com.app.hero.ui.page.live.utils.LiveRoomApi
import inject.HttpServiceHolder
import l1.BaseViewModel
import l1.launch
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
) : BaseViewModel<AudienceViewState, AudienceAction, Unit>() {
    /**
     * cachedIn keeps one paging stream for both userList and vehicleList, so they don't each start
     * their own load; every item is cast to Track.
     */
    private val members = okeLive.observeAudience(viewModelScope).map { page -> page.map { it as Track } }.cachedIn(viewModelScope)

    /**
     * songList rebuilds a page whenever the song list changes, combining one vote flow per song by
     * its timestamp, so votes[index] belongs to songs[index]. An empty list would give combine
     * nothing to emit, so a lone flowOf(0) stands in and the page comes out empty. vehicleCount
     * and vehicleList count or keep only members with a non-empty description. With no current
     * song, priorityCount is 0 and priorityList is empty.
     */
    val viewState = MutableStateFlow(
        AudienceViewState(
            // Each song with the boosts it has.
            songList = okeLive.songs.flatMapLatest { songs ->
                combine(songs.map { okeLive.observeVotes(it.timestamp) }.ifEmpty { listOf(flowOf(0)) }) { votes ->
                    PagingData.from(songs.mapIndexed { index, song ->
                        LiveUserSong(song, UserInfoCache.fromSong(song), !users.hasUsers(song.uid), votes[index], index)
                    })
                }
            },
            userList = members,
            vehicleCount = okeLive.userPreview(Int.MAX_VALUE).map { list -> list.filterIsInstance<Track>().count { it.description.isNotEmpty() } },
            vehicleList = members.map { page -> page.filter { it.description.isNotEmpty() } },
            privateChatConvo = emptyFlow(),
            priorityCount = okeLive.currentSong.flatMapLatest { song -> song?.let { okeLive.observeVotes(it.timestamp) } ?: flowOf(0) },
            priorityList = okeLive.currentSong.flatMapLatest { song -> song?.let { okeLive.priorityList(it.timestamp) } ?: flowOf(PagingData.empty()) },
        )
    )

    /** A member not loaded yet is fetched; a menu entry acts on the queue or the member. */
    fun dispatch(action: AudienceAction) {
        when (action) {
            is AudienceAction.UserIdAction -> okeLive.observeUser(viewModelScope, action.userId)
            is AudienceAction.MenuItemAction -> {
                // Items that aren't a LiveUserSong give iid 0.
                val iid = (action.item as? LiveUserSong)?.iid ?: 0L
                when (action.menu) {
                    AudienceMenuItem.MSG_DEL_CURR_SONG_MUSIC -> okeLive.skipSong()
                    AudienceMenuItem.MSG_PRIORITY -> okeLive.pinSong(iid)
                    // Moves by one place: a song at index 3 goes to 2 on up and to 4 on down.
                    AudienceMenuItem.MSG_PRIORITY_UP -> okeLive.moveSong(iid, action.index - 1L)
                    AudienceMenuItem.MSG_PRIORITY_DOWN -> okeLive.moveSong(iid, action.index + 1L)
                    // Last place uses the list's lastIndex, for example 9 in a list of ten.
                    AudienceMenuItem.MSG_PRIORITY_LAST -> okeLive.moveSong(iid, action.lastIndex.toLong())
                    AudienceMenuItem.MSG_DEL_SONG -> okeLive.deleteSong(iid)
                    // Only this action runs inside launch, in the view model's scope.
                    AudienceMenuItem.MSG_DEL_USER -> launch { okeLive.kickUser(action.item.uid) }
                    AudienceMenuItem.MSG_SEE_INFO -> {}
                }
            }
        }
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
