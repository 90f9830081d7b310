/*
 * Clears the room's downloaded media by deleting the cache folder's media subfolder and everything
 * in it.
 */
package mediacache

import com.app.hero.ui.context.HeroApplication
import java.io.File

/** The media the room downloaded, kept in the cache folder. */
object MediaCache {
    fun clear() {
        File(HeroApplication.getInstance().cacheDir, "media").deleteRecursively()
    }
}
