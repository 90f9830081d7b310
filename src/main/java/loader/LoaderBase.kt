/*
 * Maps a remote, versioned resource to a file in the app's cache folder, downloading it only when
 * that file is absent. resolveUrl runs on the IO dispatcher and uses one HTTP client across all
 * calls.
 */
package loader

import com.app.hero.model.ResourceKind
import com.app.hero.model.VersionedResource
import com.app.hero.ui.context.HeroApplication
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Fetches versioned resources into the app's cache folder and gives their local paths. */
abstract class LoaderBase {
    private val client = OkHttpClient()

    /** The path of the resource's file, fetched when the cache lacks its version; null when it can't be had. */
    protected suspend fun resolveUrl(resource: VersionedResource, kind: ResourceKind): String? = withContext(Dispatchers.IO) {
        // The name joins the key's hash and the version, so version 3 after version 2 names a new
        // file and is fetched afresh.
        val file = File(HeroApplication.getInstance().cacheDir, "${kind.folder}/${resource.key.hashCode()}_${resource.version}")
        if (!file.exists()) {
            runCatching {
                client.newCall(Request.Builder().url(resource.url).build()).execute().use {
                    // A failed reply gives null and writes nothing, so the next call asks again.
                    if (!it.isSuccessful) return@withContext null
                    file.parentFile?.mkdirs()
                    file.writeBytes(it.body!!.bytes())
                }
            }.onFailure { return@withContext null }
        }
        file.path
    }
}
