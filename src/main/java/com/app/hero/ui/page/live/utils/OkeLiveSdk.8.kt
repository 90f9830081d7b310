package com.app.hero.ui.page.live.utils

import analytics.Analytics
import analytics.RoomEvent
import analytics.putInt
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.app.hero.model.RoomMember
import com.app.hero.model.hasSongFrom
import com.app.hero.model.songId
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveInfo
import com.mir.kaudio.KAudio
import com.mir.okelive.OkeLive
import com.mir.okelive.QueueSong
import com.mir.okelive.QueueUser
import config.isUserEventSyncEnabled
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import livecore.LiveLifecycleObserver
import livecore.LiveRoomScope
import livecore.isMine
import timeutil.DayRange

import java.util.LinkedHashMap

import kotlin.Lazy

class OkeLiveSdk(
    private val delegate: LiveContext,
    private val okeLive: OkeLive,
    private val scope: LiveRoomScope,
    private var audioEngine: SongStopHandler?,
    private var audioPlayer: LiveRoomSession?,
    private val songRepository: RoomMessageSender,
    private val carStateLazy: Lazy<*>,
    private val lazyPlaylist: Lazy<*>,
    private val lazyLmState: Lazy<*>,
    private val lazyRoomSongs: Lazy<*>,
    private val flowLazy: Lazy<*>,
    private val lazyV: Lazy<*>,
    private val scopeLazy: Lazy<*>,
    private val liveInfoState: kotlinx.coroutines.flow.m0_2<LiveInfo?>,
    private val currentSongFlow: kotlinx.coroutines.flow.m0_2<LiveCurrentSong?>,
    private val countFlow: kotlinx.coroutines.flow.g_2<Int?>,
    private var audioController: LiveBgMusicPlayer,
    private var youTubeManager: YouTubeManager?
) : OkeLiveListenerAdapter(), LiveRoomEngine, LiveContext by delegate, LiveAudioControl, LiveLifecycleObserver,
    KAudio.HeadSetStateListener, LiveSongSource {

    private val memberCache = LinkedHashMap<Long, RoomMember>()

    override fun onSongAdd(aSong: QueueSong, aIndex: Int, isRestore: Boolean) {
        ol.a_2.a.f("onSongAdd ${aSong.iid} ${aSong.userId} $aIndex")
        val s = aSong.toRoomSong() ?: return
        val iid = aSong.iid
        // Index 0 goes through add; any other index uses insert at that position.
        if (aIndex == 0) {
            songQueue().add(iid, s)
        } else {
            songQueue().insert(iid, s, aIndex)
        }
        onQueueChanged()
        // Restored songs skip the add tracking and analytics below.
        if (isRestore) {
            songRepository.onSongRestored(s)
            return
        }
        songRepository.onSongAdded(s)
        // Track song add event
        if (s.isMine()) {
            tracker().track(myUserId(), roomId, RoomEvent.SongAdd(s))
            if (liveInfo().shouldLogSongAdd()) {
                tracker().logEvent(Analytics.Event.SongAdded) {
                    putInt(Analytics.Param.ROOM_ID, roomId)
                }
            }
        }
    }

    override fun onSongListChanged(songs: Array<out QueueSong>?) {
        ol.a_2.a.f("onSongListChanged")
        runInScope {
            // The queue is only replaced once the room service is ready; priority users sync in a
            // child coroutine and don't hold up the replacement.
            roomService().awaitReady()

            launch { syncPriorityUsers(songs) }
            // A null array becomes an empty list, which clears the queue; songs without a room
            // song are dropped.
            val roomSongs = songs?.mapNotNull { it.toRoomSong() } ?: emptyList()

            // Replace the queue with the new song list
            songQueue().replaceAll(roomSongs)

            onQueueChanged()
        }
    }

    override fun onSpecifySing(aSong: QueueSong?) {
        aSong ?: return
        val id = aSong.iid
        ol.a_2.a.f("onSpecifySing")
        // Ignored unless the song is already in the local queue.
        val s = songQueue().find(id) ?: return
        songRepository.onSongSpecified(s)
        // Track only for user's own song specify
        if (s.isMine()) {
            if (liveInfo().canSpecifyDirectly()) {
                runInScope {
                    api().confirmSpecify(roomId, myUserId())
                        .onSuccess {
                            // Specify successfully
                            specifyPrompt().showSpecified(s)
                        }.onFailure {
                            // On failure, reset and show the error
                            resetSing()
                            // Falls back to the generic error text when the message is null or
                            // empty.
                            specifyPrompt().showSpecifyFailed(
                                s,
                                it.localizedMessage?.ifEmpty { null } ?: context.getString(R.string.error_unknown)
                            )
                        }
                }
            } else {
                specifyPrompt().showSpecified(s)
            }

            // Specify confirmed (user's own song only)
            tracker().track(myUserId(), roomId, RoomEvent.SpecifySing(s))
        }
    }

    override fun onSpecifySingTiemout(aSong: QueueSong?) {
        aSong ?: return
        val id = aSong.iid
        ol.a_2.a.f("onSpecifySingTimeout")
        // A song missing from the queue ends here, with no timeout notice or prompt change.
        val song = songQueue().remove(id) ?: return
        songRepository.onSpecifyTimeout(song)
        onQueueChanged()
        if (song.isMine()) {
            specifyPrompt().dismiss()
            // Specify failed (user's own song only)
            tracker().track(myUserId(), roomId, RoomEvent.SpecifyTimeout(song))
        }
    }

    override fun onStartSing(aSong: QueueSong) {
        ol.a_2.a.f("onStartSing ${aSong.iid}")
        val s = aSong.toRoomSong() ?: return

        // Setup only happens when maxLmCount is zero or less or there is no audio player;
        // otherwise this callback changes nothing.
        if (aSong.maxLmCount <= 0 || audioPlayer == null) {
            // Set the current song
            stage().setCurrentSong(s)
            // Start with the volume at 0
            setSongVolume(0f)
            songRepository.onSongStarted(s)
            runInScope {
                startPlayback(aSong, s)
            }

            if (s.isMine()) {
                specifyPrompt().dismiss()
            }

            if (s.isMine()) {
                // The first and second elements are passed as today's start and end.
                val currentDate = DayRange.current()
                val startDateOfToDay = currentDate[0]
                val endDateOfToDay = currentDate[1]
                tracker().track(myUserId(), roomId, RoomEvent.StartSing(s, singRecord(), startDateOfToDay, endDateOfToDay))
                tracker().logEvent(Analytics.Event.SongPlayed) {
                    putInt(Analytics.Param.ROOM_ID, roomId)
                    put(Analytics.Param.SONG_ID, s.songId())
                }
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        youTubeManager?.onStateChanged(source, event)
    }

    @Throws(InterruptedException::class)
    override fun onStopSing(aSong: QueueSong?) {
        aSong ?: return
        val id = aSong.iid
        ol.a_2.a.f("onStopSing")
        val song = songQueue().remove(id)
        if (song != null) {
            // A missing audio engine counts as not handled, so the repository is then told about
            // the stop; only an engine returning true skips it.
            val audioHandled = audioEngine?.handleStop(song, singRecord().isFinished()) == true
            if (!audioHandled) {
                songRepository.onSongStopped(song)
            }

            onQueueChanged()
            handleSongEnded(song)
            if (song.isMine()) {
                tracker().track(myUserId(), roomId, RoomEvent.StopSing(song, singRecord()))
            }
        }
        // Runs for every non-null stop callback, even when the id is no longer in the queue.
        releaseSong(id)
    }

    override fun onUserEnter(aUser: QueueUser) {
        ol.a_2.a.f("onUserEnter ${aUser.userId}")

        val value = currentSongState().value
        // Dispatched only when the current song is the user's own, its mode is 8 and user event
        // sync is on.
        if (value != null && value.isMine() && value.mode() == 8 && isUserEventSyncEnabled()) {
            launchOn(fj.d1_2.c()) {
                stage().dispatch(UserEnteredEvent(aUser.userId))
            }
        }

        runInScope {
            // Process the user entering the room
            memberRepository().loadMember(aUser)?.let { u ->
                if (memberCachePolicy().isCacheEnabled()) {
                    // memberCache is guarded by its own lock here and in onUserExit, since these
                    // coroutines can run concurrently.
                    synchronized(memberCache) {
                        memberCache[aUser.userId] = u
                    }
                    // Members are only cached and synced when the cache policy allows it;
                    // otherwise the loaded member is dropped.
                    syncMembers()
                }
            }
        }
    }

    override fun onUserExit(aUser: QueueUser?) {
        aUser ?: return
        val userId = aUser.userId
        ol.a_2.a.f("onUserExit $userId")

        val value = currentSongState().value
        if (value != null && value.isMine() && value.mode() == 8 && isUserEventSyncEnabled()) {
            launchOn(fj.d1_2.c()) {
                stage().dispatch(UserExitedEvent(userId))
            }
        }

        runInScope {
            // Remove from room user mapping
            memberRepository().removeMember(userId)
            memberRepository().refreshMembers(longArrayOf(userId))

            synchronized(memberCache) {
                memberCache.remove(userId)
            }

            // Mark the queue as changed when the user still has songs in it
            if (songQueue().hasSongFrom(userId)) {
                // A fresh System.nanoTime() makes the copied state differ from the current one, so
                // collectors see a change even if nothing else moved.
                queueRefreshState().update { it.copy(updatedAt = System.nanoTime()) }
            }
        }
        // Called right after launching the cleanup, without waiting for it to finish.
        super.onUserExit(aUser)
    }

}
