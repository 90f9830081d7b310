package m1

import account.ServerClock
import com.app.hero.model.LiveSong
import com.app.hero.model.Track

/** Whether the song is the logged-in user's. */
fun LiveSong.isValid(): Boolean = uid == ServerClock.getUserId()

/** Whether the user is the logged-in user. */
fun Track.isValid(): Boolean = uid == ServerClock.getUserId()

