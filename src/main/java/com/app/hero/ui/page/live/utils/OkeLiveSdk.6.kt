package com.app.hero.ui.page.live.utils

import analytics.AnalyticsKeys
import analytics.RoomReport
import analytics.param
import com.app.hero.model.LiveException
import com.mir.kaudio.KAudio
import com.mir.okelive.QueueSong
import com.mir.okelive.QueueUser
import effect.EntranceInfo
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.LiveLog
import logutil.logLazy
import session.SessionListener
import session.shouldReport
import singstats.SingEnd
import singstats.SingReport

/**
 * OkeLive SDK wrapper. Its queue callbacks react to room events (users leaving,
 * connection state, entering the room, exit of the mic queue, failures, song moves
 * and mute changes) and update the room state, analytics and logs.
 */
class OkeLiveSdk : LiveListenerAdapter(), LiveRoomApi, LiveContext, VolumeControl,
    SessionListener, KAudio.HeadSetStateListener, OkePlayerEventListener {

    override fun onDeleteUser(aDeledUser: QueueUser?, aUser: QueueUser?) {
        val invoker = aUser
        if (aDeledUser != null) {
            val deletedUserId = aDeledUser.userId
            // 0 stands for an unknown operator.
            val operatorUserId = invoker?.userId ?: 0L
            LiveLog.info("onDeleteUser $deletedUserId by $operatorUserId")
            runGuarded {
                // The user is loaded before the lookup and evicted only after the notice, so the
                // notice can still resolve the removed user.
                userCache.load(deletedUserId)
                val user = findRoomUser(userCache, deletedUserId)
                if (user != null) {
                    roomNotices.onUserRemoved(user, operatorUserId)
                }
                userCache.evict(longArrayOf(deletedUserId))
            }
            // If the removed user was singing, their song is finished before their queue entries
            // are dropped.
            val current = roomCurrentSong().value
            if (current != null && current.uid == deletedUserId) {
                finishSong(current.songIid())
            }
            songQueue().removeIf { it.uid == deletedUserId }
            refreshSongList()
            super.onDeleteUser(aDeledUser, aUser)
            // The local user was removed from the room
            if (isSelf(deletedUserId)) {
                // This runs after the base handler, and a later disconnect keeps Kicked.
                connectionState().update { ConnectionState.Kicked }
            }
        }
    }

    override fun onDisConnected() {
        LiveLog.info("onDisConnected")
        setConnected(false)
        sessionMonitor().stop()
        // A kick is kept rather than downgraded to Disconnected, and a pending exit completes as
        // Exited, so the UI can tell these apart from an unexpected drop.
        connectionState().update { state ->
            when (state) {
                ConnectionState.Exiting -> ConnectionState.Exited
                ConnectionState.Kicked -> ConnectionState.Kicked
                else -> ConnectionState.Disconnected
            }
        }
        playbackTicker().stop()
        songQueue().clear()
        // With no current song this still calls finishSong, using 0.
        val currentSongIid = currentSong().value?.songIid() ?: 0L
        finishSong(currentSongIid)
        // The clock holds the time of the last connection-state change. Reading it and restamping
        // it to now gives the time spent in the previous state: a stamp of 10000 read at 13500
        // reports 3500 ms.
        val currentTime = stateClock().time
        stateClock().time = System.currentTimeMillis()
        val duration = stateClock().time - currentTime
        val analyticsData = RoomReport.Disconnected(duration, roomInfo().roomMode())
        analytics().report(myUserId(), getRoomId(), analyticsData)
        analytics().logEvent(AnalyticsKeys.Event.RoomDisconnected) {
            param(AnalyticsKeys.Param.ROOM_ID, this@OkeLiveSdk.getRoomId())
        }
        super.onDisConnected()
    }

    override fun onEnterSuccess() {
        LiveLog.info("onEnterSuccess")
        setConnected(true)
        // The monitor is started only if it is not already running, so a re-entry does not start
        // it twice.
        if (!sessionMonitor().isRunning()) {
            sessionMonitor().start(this@OkeLiveSdk)
        }
        connectionState().update { ConnectionState.Entered }
        liveEngine().setListenerVolume(audioSettings().listenerVolume())
        launch {
            val entrance = EntranceInfo(selfUser.userId(), style = entranceStyleOf(selfUser))
            LiveLog.info("onEnterSuccess $entrance")
            // The entrance is shown locally only when enabled, but it is always broadcast.
            if (entrancePrefs.isEnabled()) {
                showEntrance(entrance)
            }
            broadcastEntrance(entrance)
        }
        // This has the same elapsed-time stamping as the disconnect path, here measuring the time
        // taken to enter.
        val currentTime = stateClock().time
        stateClock().time = System.currentTimeMillis()
        val duration = stateClock().time - currentTime
        val analyticsData = RoomReport.Entered(duration, roomInfo().roomMode())
        analytics().report(myUserId(), getRoomId(), analyticsData)
        analytics().logEvent(AnalyticsKeys.Event.RoomEntered) {
            param(AnalyticsKeys.Param.ROOM_ID, this@OkeLiveSdk.getRoomId())
        }
        super.onEnterSuccess()
    }

    override fun onExitLm(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {
        val song = aSong
        if (song != null) {
            val songId = song.iid
            if (aUser != null) {
                val userId = aUser.userId
                val operatorUserId = aByUser?.userId ?: 0L
                LiveLog.debug("onLmExit $songId $userId $operatorUserId")
                this@OkeLiveSdk.runGuarded {
                    val user = requireUser(userCache, userId)
                    audioPlayer?.removeLmUser(user)
                    if (isSelf(userId)) {
                        // When the local user leaves the mic, the player listener is detached.
                        okeLive.setOkePlayerListener(null)
                    }
                    // The operator is only reported when someone else removed the user
                    val operator = findRoomUser(
                        userCache,
                        if (userId != operatorUserId) operatorUserId else null,
                    )
                    roomNotices.onLmExited(user, operator)
                }
            }
        }
    }

    override fun onFailed(code: Int, message: String) {
        LiveLog.info("onFailed $code $message")
        // Codes 1 and 2 are reported as a failed entry, with the time since the last state change.
        if (code == 1 || code == 2) {
            val currentTime = stateClock().time
            stateClock().time = System.currentTimeMillis()
            val duration = stateClock().time - currentTime
            val analyticsData = RoomReport.EnterFailed(duration, roomInfo().roomMode())
            analytics().report(myUserId(), getRoomId(), analyticsData)
        } else if (code == 3) {
            val currentSong = currentSong().value
            if (currentSong != null) {
                if (!shouldReport(currentSong)) {
                    return
                }
                val songStats = SingReport
                val builder = songStats.edit()
                // Sing type 2 records the singer as the chorus user rather than the main singer.
                if (currentSong.singType() == 2) {
                    builder.chorusUserId(currentSong.singerId())
                } else {
                    builder.singerUserId(currentSong.singerId())
                }
                builder.singEnd(SingEnd.SINGEND)
                builder.singType(currentSong.singType())
                builder.roomType(currentSong.roomType())
                // A duration of -1.0 marks a song ended by failure rather than by a measured run.
                builder.duration(-1.0)
                builder.roomId(getRoomId().toString())
                songStats.send()
            }
        }
        // The failure is emitted asynchronously on the session scope.
        sessionScope.launch {
            failureEvents.emit(LiveException(code, message))
        }
    }

    override fun onGetSongModeIsSys(aSong: QueueSong?): Boolean =
        aSong?.toRoomSong()?.isSysMode() ?: false

    override fun onGiveupSing(aSong: QueueSong?) {
        val song = aSong
        if (song != null) {
            val songId = song.iid
            LiveLog.info("onGiveUpSing")
            val removedSong = songQueue().remove(songId)
            // A song that is not in the queue yields null, and no notice or report is sent.
            if (removedSong != null) {
                roomNotices.onSongGivenUp(removedSong)
                refreshSongList()
                if (shouldReport(removedSong)) {
                    analytics().report(myUserId(), getRoomId(), RoomReport.SongGivenUp(removedSong, stateClock()))
                }
            }
        }
    }

    override fun onLmAllMicMute(aOpUser: QueueUser?, aUser: QueueUser?, on: Boolean, isAll: Boolean) {
        LiveLog.debug("onLmAllMicMute ${aUser?.userId} ${!on} ${aOpUser?.userId}")
        // "on" means the mic is on, so the requested mute is its inverse.
        val requestedMute = !on
        val targetUserId = aUser?.userId
        if (isAll) {
            val targetRole = audioPlayer?.lmState()?.value?.role()
            // A room-wide mute changes the local engine only for a participator, while the
            // player's muted flag is always updated.
            if (targetRole == RoleType.Participator) {
                liveEngine().setIsMute(requestedMute)
            }
            audioPlayer?.setAllMuted(requestedMute)
        } else {
            // A single-user mute changes only the local engine, and only when it targets this
            // user.
            if (isSelf(targetUserId)) {
                liveEngine().setIsMute(requestedMute)
            }
        }
    }

    override fun onLmSwitch(aSong: QueueSong?, aUser: QueueUser?) {
        val song = aSong
        if (song != null) {
            val songId = song.iid
            val isVoiceCheckEnabled = song.lmSwitch
            LiveLog.logLazy { "onLmSwitch $songId $isVoiceCheckEnabled ${aUser?.userId}" }
            audioPlayer?.setLmSwitch(songId, isVoiceCheckEnabled)
        }
    }

    override fun onMoveSong(iid: Long, usrId: Long, tgtIdx: Int) {
        LiveLog.info("onMoveSong $iid $usrId $tgtIdx")
        val movedSong = songQueue().move(iid, tgtIdx)
        if (movedSong != null) {
            roomNotices.onSongMoved(movedSong)
            refreshSongList()
            // Only moves made by the local user are reported.
            if (isSelf(usrId)) {
                analytics().report(usrId, getRoomId(), RoomReport.SongMoved(movedSong))
            }
        }
    }
}
