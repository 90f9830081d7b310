/*
 * Hands out Dispatchers.IO for blocking network and disk work.
 */
package fj

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatcher for network and disk work. */
object IoDispatcher {
    fun get(): CoroutineDispatcher = Dispatchers.IO
}
