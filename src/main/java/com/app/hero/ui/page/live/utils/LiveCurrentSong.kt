/*
 * Extends a queued song with its lyric lines and stage backgrounds, and renames three of its
 * fields: id is the singer's uid, hostType the mic type, startTime the time offset.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.HostType
import com.app.hero.model.LiveSong
import lyric.LyricLine

/** The song being sung in the room, with its lyrics. */
interface LiveCurrentSong : LiveSong {
    val lyric: List<LyricLine>
    val id: Long get() = uid
    val hostType: HostType get() = micType

    /** The stage backgrounds of the room and of its host, by id; 0 for none. */
    val roomStageBg: Int
    val hostStageBg: Int

    /** Where the song's lyric starts in the playback, in seconds. */
    val startTime: Float get() = timeOffset
}
