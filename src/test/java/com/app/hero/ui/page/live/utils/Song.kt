/*
 * Song builds a SongItem from a name alone and fills every other field with a fixed value. Both
 * name and title repeat songName.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.SongItem

/** A song of the catalogue, with only a name. */
internal class Song(override val songName: String, override val questionWebZipUrl: String? = null, override val songType: Int = 0) : SongItem {
    override val type = 0
    override val name = songName
    override val artist2 = ""
    override val duration = 200
    override val cover = ""
    override val isLocal = false
    override val score = 0f
    override val label = ""
    override val kind = 0
    override val title = songName
    override val artist = ""
    /**
     * The id is the name's length, so two songs whose names are the same length share an id.
     */
    override val songId = songName.length
    override val album = ""
    override val durationSeconds = 200
    override val songArtist = ""
    override val lrcType = 4
    override val timeOffset = 0f
    override val videoUrl = ""
    override val backupSongFlag = 0
    override val questionWebZipVersion = 0
    override val songFileVersion = 0
    override val questionGates: String? = null
    override val specifyTip: String? = null
}
