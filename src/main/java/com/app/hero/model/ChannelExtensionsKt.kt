/*
 * Helpers that map a channel number to a ChannelStrategy and test backups and live songs.
 */
package com.app.hero.model

import com.mir.mp3code.ChannelStrategy

/**
 * 1 or 3 gives Left and 4 gives Right; null, 2 and any other value give Default.
 */
fun ChannelStrategy.Companion.toChannelStrategy(channel: Int?): ChannelStrategy = when (channel) {
    1, 3 -> ChannelStrategy.Left
    4 -> ChannelStrategy.Right
    else -> ChannelStrategy.Default
}

val BackupInfo.isBackupsSong: Boolean get() = 1 == kind

/** The song plays from the user's own files. */
fun LiveSong.isLocalPlayback(): Boolean = m1.LiveSongHelper.isLocal(this)
