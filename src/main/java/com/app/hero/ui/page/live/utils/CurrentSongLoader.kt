/*
 * Sets up playback for the current room song and then publishes it. The steps run in order. First,
 * an LM session may be built from resolved user lists. Then, for playable songs, it starts the
 * player, loads lyrics, and may add a presenter sink and an audio engine. Next, it may create a
 * LiveChannel for non-video songs or a YouTube manager for video ones. Last, the lyric data and
 * channel creation time found along the way go into the current-song flow.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.HostType
import com.app.hero.model.Track
import com.app.hero.model.toChannelStrategy as fromChannel
import com.app.hero.model.isLocalPlayback
import com.mir.kaudio.KAudio
import com.mir.mp3code.ChannelStrategy
import com.mir.okelive.ExternalPlayerState
import com.mir.okelive.QueueSong
import m1.LiveSongHelper
import lyrics.LrcLine
import player.LiveChannel

class CurrentSongLoader(
    private val queueSong: QueueSong,
    private val sdk: OkeLiveSdk,
    private val roomSong: RoomSong,
) {
    suspend fun load() {
        //Load lm users
        if (queueSong.maxLmCount > 0) {
            val lmUsers = queueSong.lmUsers?.let { loadUsers(it) } ?: emptyList()
            val reqLmUsers = queueSong.reqLmUsers?.let { loadUsers(it) } ?: emptyList()
            sdk.setLiveRoomSession(
                LiveRoomSession.create(
                    roomSong,
                    queueSong.maxLmCount,
                    queueSong.lmSwitch,
                    lmUsers,
                    reqLmUsers,
                    sdk.peekStateStore()
                )
            )
        }

        //Load LrcData if Exists
        var timeCreateChanel = roomSong.getTimeCreateChannel()
        // These defaults stay when the song isn't playable or loadLyrics returns null; otherwise
        // both are replaced by the returned pair.
        var lrcData = emptyList<LrcLine>()

        if (LiveSongHelper.isPlayable(roomSong)) {
            // Compere hosts, and video songs not played locally, get a null songHandle, so
            // getSongKey is skipped and the player starts with a null key.
            val songHandle = if (roomSong.getHostType() == HostType.Compere || (roomSong.hasVideo() && !roomSong.isLocalPlayback())) {
                null
            } else {
                roomSong
            }
            val key = songHandle?.let { sdk.getSongKey(it) }
            // Only mode 8 resumes from the song's own start time; every other mode starts at 0.
            val startTime = if (roomSong.getMode() == 8) roomSong.getStartTime() else 0f

            KAudio.addHeadSetStateListener(sdk)
            sdk.peekLiveHandle().setOkePlayerListener(sdk)
            sdk.peekLiveHandle().startOkePlayer(
                key,
                ChannelStrategy.fromChannel(roomSong.getChannel()),
                if (roomSong.hasVideo()) ExternalPlayerState.UnStarted else ExternalPlayerState.None,
                startTime
            )


            //Load lyric
            sdk.peekLiveHandle().let { liveHandle ->
                LyricHelper.loadLyrics(roomSong, liveHandle)?.also { (createdTime, lyrics)
                    ->
                    timeCreateChanel = createdTime
                    lrcData = lyrics
                }
            }

            //Create PresenterAudioSink with case Compere
            if (roomSong.getHostType() == HostType.Compere) {
                sdk.setAudioSink(
                    createPresenterAudioSink(
                        roomId = sdk.getRoomId(),
                        hostBgMusicDao = sdk.getHostBgMusicDao(),
                        songUserId = sdk.peekSongUserId(),
                        okeLive = sdk.peekLiveHandle(),
                        roomRepository = sdk.getRepository()
                    )
                )
            }

            //Create AudioEngine
            if (sdk.peekConfig().isAudioEngineEnabled()) {
                sdk.setAudioEngine(
                    AudioEngine(
                        songUserId = sdk.peekSongUserId(),
                        config = sdk.peekConfig(),
                        liveDao = sdk.getLiveDao(),
                        liveState = sdk.peekStateStore(),
                        AudioEngineCallback(sdk)
                    )
                )
            }
        }


        //Load video Player for YouTube channel
        if (!roomSong.hasVideo()) {
            if(roomSong.checkSongMode()){
                // The channel is stored first so that peekLiveChannel returns it here; the ?.
                // skips start if it still returns null.
                sdk.setLiveChannel(LiveChannel())
                sdk.peekLiveChannel()?.start(
                    roomSong.getCode(),
                    roomSong.getTimestamp(),
                    when (roomSong.getMode()) {
                        // Mode 0 passes 1, mode 2 passes 2, and any other mode, such as 8, passes
                        // 0.
                        0 -> 1
                        2 -> 2
                        else -> 0
                    },
                    sdk.peekLiveHandle().getStartSingTime(),
                )
            }
        } else {
            // Playable songs resolve a YouTube manager, local playback stores null, and otherwise
            // the result depends on the YouTube config flag.
            sdk.setYouTubeManager(
                if (LiveSongHelper.isPlayable(roomSong)) {
                    sdk.peekResolveYouTube(roomSong)
                } else if (roomSong.isLocalPlayback()) {
                    null
                } else {
                    if (sdk.peekConfig().isYouTubeEnabled()) {
                        sdk.peekResolveYouTube(roomSong)
                    } else {
                        null
                    }
                }
            )
        }

        // The loop retries until compareAndSet succeeds against the value just read. newVal never
        // uses currentVal, so the net effect is setting value, and the user lookup repeats on each
        // retry.
        sdk.getCurrentSongFlow().apply {
            var currentVal: RoomCurrentSong?
            do {
                currentVal = value
                val newVal = RoomCurrentSong(
                    user = sdk.peekFindUserById(
                        sdk.peekRoomRepository(),
                        roomSong.getUid()
                    ),
                    song = roomSong,
                    timeCreateChanel = timeCreateChanel,
                    lrcData = lrcData
                )
            } while (!compareAndSet(currentVal, newVal))
        }
    }

    /**
     * Resolves ids in array order through one repository fetched once; duplicate ids give
     * duplicate entries, and an empty array gives an empty list.
     */
    private suspend fun loadUsers(userIds: LongArray): List<Track> {
        val repository = sdk.peekRoomRepository()
        val list = arrayListOf<Track>()
        userIds.forEach { userId ->
            sdk.peekFindUser(repository, userId)
                .apply {
                    list.add(this)
                }
        }

        return list
    }
}
