package session

import com.app.hero.model.LiveSong
import livecore.isMine

/** Only the user's own songs are reported. */
fun shouldReport(song: LiveSong): Boolean = song.isMine()
