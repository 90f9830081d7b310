package livecore

import account.ServerClock
import com.app.hero.model.LiveSong

/** Whether the song is the user's own. */
fun LiveSong.isMine(): Boolean = uid == ServerClock.getUserId()
