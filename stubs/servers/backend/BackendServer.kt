package backend

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import java.io.Closeable
import java.net.InetAddress

/**
 * Stand-in for the app's HTTP backend, on 127.0.0.1 (OkHttp's MockWebServer). It serves the update
 * check (GET app/update: {"version": the newest version it was started with}); other paths answer
 * 404. Point the app at it with the setting hero.api.url = url.
 */
class BackendServer(private val newestVersion: String) : Closeable {
    private val server = MockWebServer()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl?.encodedPath) {
                "/app/update" -> MockResponse().setBody(JSONObject().put("version", newestVersion).toString())
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    val url: String get() = server.url("/").toString()

    /** The path of the next request that arrived, or null after the timeout. */
    fun takePath(seconds: Long): String? = server.takeRequest(seconds, java.util.concurrent.TimeUnit.SECONDS)?.path

    override fun close() = server.shutdown()
}
