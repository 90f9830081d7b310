/*
 * Keeps one room's link-mic state in a MutableStateFlow of LmState and exposes it read-only
 * through stateFlow. Each event replaces the state with a copy inside update, so concurrent
 * callers never lose each other's changes. The constructor works out the starting role and request
 * list. addLmUser, addLmRequest and removeLmRequest edit the user and request lists and move the
 * newRequest counter. The first two then call messageManager once the new state is in place.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.Track
import com.app.hero.model.containsUser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import account.ServerClock
import m1.isValid
import logging.LiveLog

class DefaultLiveRoomSession(
    lmSong: LiveSong,
    lmMaxCount: Int,
    lmOn: Boolean,
    _lmUser: List<Track>,
    _lmRequestUser: List<Track>,
    private val messageManager: RoomEventListener
) : LiveRoomSession {
    /**
     * The session's song never changes; its isValid result picks the starting role and its
     * timestamp gates updateLmStatus.
     */
    private val song: LiveSong = lmSong

    private val mutableState: MutableStateFlow<LmState>
    private val state: StateFlow<LmState>

    init {
        val loginId = ServerClock.getUserId()
        // When the song fails isValid, only request entries that pass isValid are kept; otherwise
        // the list is taken whole.
        val requestUser = when {
            !song.isValid() -> _lmRequestUser.filter { it.isValid() }
            else -> _lmRequestUser
        }

        // The first matching branch wins: a valid song always gives Initiator, and a login id in
        // both lists gives Participator.
        val role = when {
            song.isValid() -> RoleType.Initiator
            _lmUser.containsUser(loginId) -> RoleType.Participator
            requestUser.containsUser(loginId) -> RoleType.Requester
            else -> RoleType.None
        }
        mutableState = MutableStateFlow(
            LmState(
                song = song,
                maxCount = lmMaxCount,
                online = lmOn,
                role = role,
                users = _lmUser,
                requestUsers = requestUser
            )
        )
        state = mutableState.asStateFlow()
    }

    override fun updateUser(user: Track) {
        // Entries are swapped by userId in both lists, so the lengths never change. key is bumped
        // even when no id matches, so the new state never equals the old one and collectors always
        // get it.
        mutableState.update { state ->
            val users =
                state.users.map { if (it.userId == user.userId) user else it }
            val requestUsers =
                state.requestUsers.map { if (it.userId == user.userId) user else it }
            state.copy(
                users = users,
                requestUsers = requestUsers,
                key = state.key + 1
            )
        }
    }

    override fun handleMessage(msg: LiveMessage) {
        // A missing or non-numeric sender id, or content the mapper can't parse, drops the message
        // without logging.
        val sendId = msg.sendUserId?.toLongOrNull() ?: return
        val muteBool = MuteStateMapper.parseMuteState(msg.content) ?: return
        LiveLog.log("onLmMute $sendId $muteBool")
        mutableState.update { state ->
            state.copy(
                mute = if (muteBool) {
                    // The map only ever holds true. Unmuting removes the key, so a missing id
                    // means not muted one by one.
                    state.mute + (sendId to true)
                } else {
                    state.mute.minus(sendId)
                }
            )
        }
    }

    override fun updateLmStatus(iid: Long, lmOn: Boolean) {
        // Status for any other song timestamp is ignored.
        if (iid != song.timestamp) {
            return
        }
        mutableState.update { state ->
            //重置 muteMap
            state.copy(online = lmOn, mute = emptyMap())
        }
    }

    override fun addLmUser(user: Track) {
        mutableState.update { state ->
            val requestUsers = when {
                // An initiator drops the joined user from the pending list. Otherwise a valid user
                // empties it and any other user leaves it as it is.
                state.role.isInitiator() -> state.requestUsers - user
                user.isValid() -> emptyList()
                else -> state.requestUsers
            }
            val users =
                state.users + user

            // The counter stops at zero: 3 becomes 2, and 0 stays 0.
            state.copy(
                role = if (user.isValid()) RoleType.Participator else state.role,
                users = users,
                requestUsers = requestUsers,
                newRequest = (state.newRequest - 1).coerceAtLeast(0)
            )
        }
        // The call sits outside the update lambda, so it runs once even if update retries the
        // lambda under contention.
        messageManager.onUserJoined(user)
    }

    override fun addLmRequest(user: Track) {
        mutableState.update { state ->
            val requestUsers = when {
                // The user is appended with no duplicate check, so a repeated request shows up
                // twice.
                state.role.isInitiator() -> state.requestUsers + user
                user.isValid() -> listOf(user)
                else -> state.requestUsers
            }
            state.copy(
                role = if (user.isValid()) RoleType.Requester else state.role,
                requestUsers = requestUsers,
                newRequest = state.newRequest + 1
            )
        }
        messageManager.onSongRequested(song, user)
    }

    override fun setMuted(mute: Boolean) {
        // The mute-all flag replaces every per-user entry.
        mutableState.update { state ->
            state.copy(mute = emptyMap(), allMute = mute)
        }
    }

    // A linked user leaves the link as a request is withdrawn: out of both lists.
    override fun removeLmUser(user: Track) = removeLmRequest(user)

    override fun removeLmRequest(user: Track) {
        mutableState.update { state ->
            val requestUsers = when {
                state.role.isInitiator() -> state.requestUsers - user
                user.isValid() -> emptyList()
                else -> state.requestUsers
            }
            // List minus drops only the first equal entry, so a duplicate stays. A valid user also
            // resets the role to None.
            val users = state.users - user
            state.copy(
                role = if (user.isValid()) RoleType.None else state.role,
                users = users,
                requestUsers = requestUsers,
                newRequest = (state.newRequest - 1).coerceAtLeast(0)
            )
        }
    }

    /**
     * Only the pending counter is cleared; the lists and role stay as they are.
     */
    override fun reset() {
        mutableState.update { state ->
            state.copy(newRequest = 0)
        }
    }

    override fun release() {

    }

    override val stateFlow: StateFlow<LmState>
        get() = state

}
