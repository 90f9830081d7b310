package com.app.hero.ui.page.live.utils

import com.app.hero.model.Member
import com.app.hero.model.Versioned
import com.app.hero.ui.page.live.SongMapper
import com.mir.kaudio.KAudio
import com.mir.okelive.OkeLive
import effect.SoundEffect
import entity.RoomRecord
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logging.Logger
import logs.error
import player.FallbackPlayer
import player.SongCache
import remote.LiveConfig
import room.Moderators
import room.RoomHost
import room.RoomScope

class OkeLiveSdk : LiveListenerAdapter(), LiveRoomApi, LiveContext, VolumeControl,
    RoomHost,
    KAudio.HeadSetStateListener,
    OkePlayerEventListener {

    private var audioEngine: AudioEngine? = null
    private var fallbackPlayer: FallbackPlayer? = null
    private var youTubeManager: YouTubeManager? = null
    private var audioPlayer: AudioPlayer? = null
    private var audioController: EffectPlayer? = null

    private val delegate: LiveContext

    private val scope: RoomScope

    private val invalidRoom: RoomArgs

    private val lazyLive: Lazy<OkeLive>

    private var currentRoom: RoomArgs? = null

    private val lazyBlockedUsers: Lazy<Set<String>>
    private val lazyViewerCount: Lazy<MutableStateFlow<Int>>
    private val lazyRoomWorker: Lazy<RoomWorker>
    private val memberRepository: MemberRepository
    private val roomSongFlow: MutableStateFlow<Versioned<RoomSong>>
    private val errorFlow2: SharedFlow<Throwable>
    private val dispatchContext: fj.k0_2
    /**
     * The set skips duplicate listeners, and it can be iterated while listeners are added or
     * removed.
     */
    private val lazyListeners: Lazy<CopyOnWriteArraySet<LiveEvents.Listener>>

    private fun viewerCountFlow(): MutableStateFlow<Int> {
        return lazyViewerCount.value
    }

    private fun roomWorker(): RoomWorker {
        return lazyRoomWorker.value
    }

    private fun isModerator(uid: Long?): Boolean {
        return Moderators.isModerator(uid)
    }

    private fun launchInScope(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit,
    ): Job {
        // Elements in the caller's context replace those of dispatchContext that share the same
        // key.
        return scope.launch(dispatchContext + context, start, block)
    }

    private fun refreshAudience() {
        runGuarded {
            // The count is replaced outright by the audience size, whatever its previous value
            // was.
            viewerCountFlow().update { audience.size }
            // A new nanoTime version makes the value unequal to the old one, so collectors get an
            // emission even when the song itself has not changed.
            roomSongFlow.update { current -> current.copy(version = System.nanoTime()) }
        }
    }

    /**
     * The default waits 7500 ms, which is 7.5 s, before flushing.
     */
    private fun scheduleFlush(delay: Long = 7500L) {
        launchInScope {
            flushPendingMessages(delay)
        }
    }

    private fun closeRoom() {
        runGuarded {
            messageCenter().reset()
            pendingMessages.clear()
            memberRepository.clearRoom(room.roomId())
            youTubeManager?.destroy()
            youTubeManager = null
            roomWorker().stop()
            // The live engine is only torn down if it was ever created.
            if (lazyLive.isInitialized()) {
                // The isInitialized check above means these okeLive() calls reuse the existing
                // engine and never create one.
                stopPublishing()
                okeLive().setListenerVolume(0f)
                okeLive().exit()
                okeLive().release()
            }
            streamPlayer().destroy()
            // After this, launchInScope only produces cancelled jobs.
            scope.cancel()
        }
    }

    // Hands the block to the task channel, blocking until it is accepted.
    private fun runGuarded(block: suspend CoroutineScope.() -> Unit) {
        // The caller's thread waits until the send returns. If the send throws, the error is only
        // logged, the block never runs and the caller is not told.
        runBlocking(scope.coroutineContext) {
            try {
                taskChannel.send(block)
            } catch (e: Exception) {
                Logger.error(e) { "failed to queue task" }
            }
        }
    }

    private suspend fun loadRecord(
        sdk: OkeLiveSdk,
        type: Int,
    ): RoomRecord {
        return sdk.roomService().fetchRecord(sdk.roomId, sdk.roomKey(), type)
    }

    private suspend fun saveRecord(
        sdk: OkeLiveSdk,
        type: Int,
        begin: Long,
        end: Long,
    ) {
        sdk.roomService().saveRecord(RoomRecord(sdk.roomId, sdk.roomKey(), begin, end, type))
    }

    private fun shutdown(id: Long) {
        runGuarded {
            KAudio.removeHeadSetStateListener(this@OkeLiveSdk)
            // The current song is read here, before it is cleared below, so its cached media can
            // still be evicted.
            val current = currentSongFlow().value
            SongCache.evict(current?.mediaPath)
            stats().clear()
            // Each player is released and then nulled, so the ?. calls in playEffect and
            // stopEffects do nothing after shutdown.
            audioPlayer?.release()
            audioPlayer = null
            audioEngine?.shutdown()
            audioEngine = null
            audioController?.release()
            audioController = null
            youTubeManager?.destroy()
            youTubeManager = null
            fallbackPlayer?.stop()
            fallbackPlayer = null
            currentSongFlow().update { null }
            // Leaving the room happens last, after all local audio resources are gone.
            roomService().exitRoom(id)
        }
    }

    private fun defaultMark(): Byte {
        return -1
    }

    private fun blockedUsers(): Set<String> {
        return lazyBlockedUsers.value
    }

    private fun listeners(): CopyOnWriteArraySet<LiveEvents.Listener> {
        return lazyListeners.value
    }

    private fun resolveSongUrl(song: RoomSong): String {
        val source = SongMapper.toSource(song)
        return resolver().resolve(source)
    }

    private fun invalid(room: RoomArgs): Boolean {
        return room == invalidRoom
    }

    private fun okeLive(): OkeLive {
        return lazyLive.value
    }

    override fun errorFlow(): SharedFlow<Throwable> {
        return errorFlow2
    }

    override fun playEffect(item: SoundEffect) {
        audioController?.play(item)
    }

    override fun isBlocked(userId: String): Boolean {
        return userId in blockedUsers()
    }

    override suspend fun findMember(id: Long): Member? {
        return memberRepository.find(id)
    }

    override fun deleteSong(iid: Long) {
        okeLive().delSong(iid)
    }

    override fun config(): LiveConfig {
        return delegate.config()
    }

    override fun stopEffects() {
        audioController?.stop()
    }
}
