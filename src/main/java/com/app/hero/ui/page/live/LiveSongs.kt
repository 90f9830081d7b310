package com.app.hero.ui.page.live

import com.app.hero.model.LiveSong
import common.Storage.ResourcePaths
import java.io.File

/** Where a room song's files are kept once loaded. */
object LiveSongs {
    /** The song's lyric file. */
    fun toLyricSource(song: LiveSong): File = File(ResourcePaths.filePath("songs", "${song.songId}.lrc"))
}
