/*
 * Posts a form to a path under the configured base URL and returns the reply's body as text.
 */
package network

import api.ApiUrls
import com.app.hero.repository.RemoteRepository
import x1.QueryMap

/** The app's client of its backend: a form posted to a path of the base URL setting, the reply's text back. */
class HttpService {
    private val api = RemoteRepository.Api()

    fun post(path: String, vararg params: Pair<String, Any?>): String {
        // Null values are dropped: post("p", "a" to 1, "b" to null) sends only a.
        val form = QueryMap { params.forEach { (name, value) -> if (value != null) add(name, value) } }
        return api.post(ApiUrls.getInstance().defaultUrl + path, form.encode().toByteArray()).use { it.string() }
    }
}
