/*
 * Lets a coroutine scope be closed like a resource. Also decides whose device plays a song by
 * comparing the song's singer with the logged-in user.
 */
package m1

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/** A coroutine scope that closing cancels. */
class CloseableScope(override val coroutineContext: CoroutineContext) : CoroutineScope, Closeable {
    /**
     * cancel throws IllegalStateException when the context holds no Job, so one must be passed in.
     */
    override fun close() = cancel()
}

/** The logged-in user, as the AI challenge names it. */
typealias ServerClock = account.ServerClock

/** How the AI challenge page runs for a song. */
object LiveSongHelper {
    /** The singer's own device plays the song (player page); the others listen. */
    fun isPlayMode(song: com.app.hero.model.LiveSong): Boolean = song.uid == account.ServerClock.getUserId()

    /**
     * Playable exactly when in play mode, that is, on the singer's own device.
     */
    fun isPlayable(song: com.app.hero.model.LiveSong): Boolean = isPlayMode(song)

    /** The user's own song, or the user themselves. */
    fun isOwnSong(item: com.app.hero.model.Track): Boolean = item.uid == account.ServerClock.getUserId()

    /** A song of the user's own files (type 5). */
    fun isLocal(song: com.app.hero.model.LiveSong): Boolean = song.type == 5
}
