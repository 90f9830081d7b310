/*
 * Extensions that give LiveSong's raw fields the names older room code uses, plus a few derived
 * checks; most are one-line reads, so several names lead to the same field.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.HostType
import com.app.hero.model.LiveSong
import com.app.hero.model.SongMode

/** Whether the song stands in the queue as a backup (the room's own pick). */
fun LiveSong.isBackupsSong(): Boolean = backupSongFlag == 1

/** Pinned songs are those with a video, which the video player plays. */
fun LiveSong.isPinned(): Boolean = hasVideo()

fun LiveSong.songIid(): Long = iid

fun LiveSong.singerId(): Long = uid

/**
 * Always a one-item list holding the song's uid, even for chorus songs.
 */
val LiveSong.singerIds: List<Long> get() = listOf(uid)

val LiveSong.isChorus: Boolean get() = singType == SongMode.Chorus

val LiveSong.characterType: HostType get() = micType

/** How the song is played: its song type (5 and 8 keep playing without audio focus). */
fun LiveSong.playMode(): Int = songType

/**
 * Same as playMode, which reads songType, as do source and source(): all four return that one
 * field.
 */
fun LiveSong.mode(): Int = playMode()

/** The room type the song's report carries: its mic mode. */
fun LiveSong.roomType(): Int = micType.value

/** The room's own picks are played in system mode. */
fun LiveSong.isSysMode(): Boolean = isBackupsSong()

/** Where the song's media is kept. */
val LiveSong.mediaPath: String get() = url

/** Where the song comes from, as its reports name it. */
val LiveSong.source: Int get() = songType

/**
 * The function form reads the source property, so both give songType.
 */
fun LiveSong.source(): Int = source

/** The version of the song's files. */
fun LiveSong.version(): Int = songFileVersion

/** A song that no song id names. */
fun LiveSong.isInvalid(): Boolean = songId.toLongOrNull()?.let { it <= 0 } ?: true

/** Where the song's lyric starts, in ms. */
fun LiveSong.startMs(): Long = (timeOffset * 1000).toLong()
