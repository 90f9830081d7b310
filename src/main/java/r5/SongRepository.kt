/*
 * Prices and pays for adding a song through two backend posts. m stores the song id and fetches
 * the price; c must come after it, because it pays for that stored id. Replies are parsed from
 * JSON on the IO dispatcher.
 */
package r5

import api.ApiUrls
import billing.PayState
import com.app.hero.model.GSON
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import s5.AddSongResult
import s5.SongPriceInfo
import x1.QueryMap

/** Asks the backend what adding a song costs, and pays for it. */
class SongRepository {
    private val api = RemoteRepository.Api()
    /**
     * Empty until m runs; c sends whatever id the last call to m stored.
     */
    private var songId = ""

    private suspend fun <T> post(path: String, type: Class<T>, form: QueryMap): T = withContext(Dispatchers.IO) {
        // The reply body is closed after it is read and parsed into the given type.
        api.post(ApiUrls.getInstance().defaultUrl + path, form.encode().toByteArray()).use { GSON.fromJson(it.string(), type) }
    }

    /** The price of adding the song (0 where the room asks none), or null when it can't be had. */
    suspend fun m(songCount: Int, songId: String, songName: String): SongPriceInfo? {
        this.songId = songId
        val info = post("song/price", SongPriceInfo::class.java, QueryMap { add("a", songId); add("b", songName); add("c", songCount) })
        // An unsuccessful reply gives null rather than the info.
        return info.takeIf { it.isSuccess }
    }

    /** Pays for the song; the billing service must say the user has paid, or the backend is not asked. */
    suspend fun c(diamondPrice: Long, coinPrice: Long): AddSongResult? {
        if (!PayState.isPaid()) return null
        return post("song/pay", AddSongResult::class.java, QueryMap { add("a", songId); add("b", diamondPrice); add("c", coinPrice) })
    }
}
