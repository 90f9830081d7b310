package coroutine

import kotlinx.coroutines.CoroutineScope

/** The scope a room job runs in. */
typealias CollectScope = CoroutineScope

/** Waits the given milliseconds. */
suspend fun delay(millis: Long) = kotlinx.coroutines.delay(millis)
