package backend

import com.mir.kcrypt.KCryptor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject
import java.io.Closeable
import java.net.InetAddress
import java.net.URLDecoder

/**
 * Stand-in for the app's HTTP backend, on 127.0.0.1 (OkHttp's MockWebServer), answering from the
 * version, users and rooms it was started with:
 * - GET app/update: {"version": the newest version}.
 * - POST room/user/info, an encrypted form a=user id&b=room id: the user's base info, encrypted
 *   (o 0, a id, b name, c avatar, d level, l info version), or o 404 for a user it doesn't know.
 * - POST room/sing/check, an encrypted form a=user&b=room&c=tag: o 0 when the user is in the room,
 *   else o 403.
 * Other paths answer 404. Point the app at it with the setting hero.api.url = url.
 */
class BackendServer(
    private val newestVersion: String,
    private val users: List<User> = emptyList(),
    private val rooms: Map<Int, Set<Long>> = emptyMap(),
) : Closeable {
    data class User(val uid: Long, val name: String, val avatar: String = "", val level: Int = 1, val version: Int = 0)

    private val server = MockWebServer()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl?.encodedPath) {
                "/app/update" -> MockResponse().setBody(JSONObject().put("version", newestVersion).toString())
                "/room/user/info" -> encrypted(userInfo(form(request)))
                "/room/sing/check" -> encrypted(singCheck(form(request)))
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    private fun form(request: RecordedRequest): Map<String, String> {
        val body = request.body.readByteArray()
        val text = String(KCryptor.decrypt(body) ?: body)
        return text.split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
    }

    private fun userInfo(form: Map<String, String>): JSONObject {
        val user = users.find { it.uid.toString() == form["a"] }
            ?: return JSONObject().put("o", 404).put("m", "no such user")
        return JSONObject().put("o", 0).put("a", user.uid).put("b", user.name).put("c", user.avatar)
            .put("d", user.level).put("l", user.version)
    }

    private fun singCheck(form: Map<String, String>): JSONObject {
        val inRoom = rooms[form["b"]?.toIntOrNull()]?.any { it.toString() == form["a"] } == true
        return if (inRoom) JSONObject().put("o", 0) else JSONObject().put("o", 403).put("m", "not in the room")
    }

    private fun encrypted(json: JSONObject) =
        MockResponse().setBody(Buffer().write(KCryptor.encrypt(json.toString().toByteArray())))

    val url: String get() = server.url("/").toString()

    /** How many requests have arrived. */
    val requestCount: Int get() = server.requestCount

    /** The path of the next request that arrived, or null after the timeout. */
    fun takePath(seconds: Long): String? = server.takeRequest(seconds, java.util.concurrent.TimeUnit.SECONDS)?.path

    override fun close() = server.shutdown()
}
