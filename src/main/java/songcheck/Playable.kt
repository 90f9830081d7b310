package songcheck

import com.app.hero.model.LiveSong

/** A song can be played when it has audio or video to play. */
fun isPlayable(song: LiveSong): Boolean = song.url.isNotEmpty() || song.hasVideo()
