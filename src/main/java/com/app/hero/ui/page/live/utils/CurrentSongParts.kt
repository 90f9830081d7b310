/*
 * Exposes room song and SDK values under the names the song loader calls, and builds the current
 * song with its start time in seconds: 2500 ms gives 2.5. It also creates the host's music player
 * on a main-thread scope of its own, whose SupervisorJob keeps one failed child from cancelling
 * the others.
 */
package com.app.hero.ui.page.live.utils

import account.ServerClock
import com.app.hero.model.HostType
import com.app.hero.model.Track
import com.mir.okelive.OkeLive
import i6.RoomRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import lyrics.LrcLine
import v1.BgMusicDao

/** The song's values as the song loader reads them. */
fun RoomSong.getTimeCreateChannel(): Int = startMs().toInt()
fun RoomSong.getHostType(): HostType = micType
fun RoomSong.getMode(): Int = mode()
fun RoomSong.getStartTime(): Float = timeOffset
fun RoomSong.getChannel(): Int? = songChannelType
fun RoomSong.checkSongMode(): Boolean = isSongMode
fun RoomSong.getCode(): Int = code
fun RoomSong.getTimestamp(): Long = timestamp
fun RoomSong.getUid(): Long = uid

/** The song being sung, with the time its lyric starts at (ms) and its lyric. */
fun RoomCurrentSong(user: Track?, song: RoomSong, timeCreateChanel: Int, lrcData: List<LrcLine>): RoomCurrentSong =
    RoomCurrentSong(user, song, lrcType = song.lrcType, lyric = lrcData).copy(startTime = timeCreateChanel / 1000f)

/** The compere's background music for the song, on its own scope. */
fun createPresenterAudioSink(
    roomId: Int,
    hostBgMusicDao: BgMusicDao,
    songUserId: Long,
    okeLive: OkeLive,
    roomRepository: RoomRepository,
): LiveBgMusicPlayer = create(roomId, hostBgMusicDao, CoroutineScope(SupervisorJob() + Dispatchers.Main), okeLive, roomRepository)

/** The user who plays the song on this device. */
fun OkeLiveSdk.peekSongUserId(): Long = ServerClock.getUserId()

/**
 * Songs are keyed by media path, so two songs with the same path share a key.
 */
fun OkeLiveSdk.getSongKey(song: RoomSong): String = song.mediaPath

fun OkeLiveSdk.getHostBgMusicDao(): BgMusicDao = hostBgMusicDao

fun OkeLiveSdk.peekConfig() = config

/**
 * Returns null when the user is not found; peekFindUser falls back to a RoomUser that has only the
 * id.
 */
suspend fun OkeLiveSdk.peekFindUserById(cache: LiveUserCache, userId: Long): Track? = findRoomUser(cache, userId)

/** The user, or one known only by the id. */
suspend fun OkeLiveSdk.peekFindUser(cache: LiveUserCache, userId: Long): Track =
    findRoomUser(cache, userId) ?: RoomUser(uid = userId)

fun OkeLiveSdk.getRepository() = repository

fun OkeLiveSdk.getLiveDao() = liveDao
