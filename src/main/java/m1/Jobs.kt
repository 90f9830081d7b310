/*
 * Coroutine helpers: an await that turns cancellation into a logged null, and a shorthand for
 * launch.
 */
package m1

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import logging.LiveLog

/** Awaits the result; a cancelled job logs its message and gives null. */
suspend fun <T> Deferred<T>.awaitWithCancel(message: () -> String): T? = try {
    await()
} catch (e: CancellationException) {
    // Only cancellation is caught; any other failure of the job is rethrown to the caller that
    // awaits it.
    LiveLog.d(message())
    null
}

/**
 * Launches with the scope's own context and the default start.
 */
fun CoroutineScope.launchJob(block: suspend CoroutineScope.() -> Unit) = launch(block = block)

/** Whether the user sings the song. */
fun com.app.hero.model.LiveSong.isSelf(): Boolean = account.ServerClock.isCurrentUser(uid)

/** Songs sung by the user themselves may hide the singer's details for the lyric. */
fun com.app.hero.ui.page.live.utils.LiveCurrentSong.supportsAutoHide(): Boolean = hostType == com.app.hero.model.HostType.Normal
