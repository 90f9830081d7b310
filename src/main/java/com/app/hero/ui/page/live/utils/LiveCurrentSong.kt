package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import lyric.LyricLine

/** The song being sung in the room, with its lyrics. */
interface LiveCurrentSong : LiveSong {
    val lyric: List<LyricLine>
}
