package s3

import com.app.hero.repository.RemoteRepository

/** Posts a body to the backend and gives the reply's bytes. */
class HttpClient {
    private val api = RemoteRepository.Api()

    /** The reply's bytes; an error status throws, as the repository's calls do. */
    fun post(url: String, body: ByteArray): ByteArray = api.post(url, body).use { it.bytes() }
}
