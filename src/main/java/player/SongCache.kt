/*
 * Deletes a song's file by path; a null or empty path is ignored.
 */
package player

import java.io.File

/** The songs' media files kept on the device. */
object SongCache {
    fun evict(path: String?) {
        if (!path.isNullOrEmpty()) File(path).delete()
    }
}
