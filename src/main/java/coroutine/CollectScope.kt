package coroutine

import kotlinx.coroutines.CoroutineScope

/** The scope a room job runs in. */
typealias CollectScope = CoroutineScope
