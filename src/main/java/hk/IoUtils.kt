/*
 * Closes a resource without letting failures from close escape; a null resource is skipped.
 */
package hk

import java.io.Closeable

object IoUtils {
    /** Closes, ignoring what closing throws. */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        runCatching { closeable?.close() }
    }
}
