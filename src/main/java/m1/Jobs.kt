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
    LiveLog.d(message())
    null
}

fun CoroutineScope.launchJob(block: suspend CoroutineScope.() -> Unit) = launch(block = block)
