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
 * - The live rooms it was started with, each a form a=...&b=... answered in JSON (o 0, or o 404 for a
 *   room it doesn't know): room/info and room/detail (the room's name, owner, managers, ws URL,
 *   policy, password, VIP-only mark, entry price and level version, the decoration with the background
 *   it last recorded, and in "u" the name of the requesting user, form b), room/levels (the level
 *   names it was started with), room/extras (the entry price as a reward),
 *   room/session, room/stage (the stage background of that id it was started with), live/config,
 *   room/backgrounds (the room's backgrounds, under the prefix bg/); room/background, room/policy, room/history and
 *   song/pay are recorded in [changes]; song/price answers the song price it was started with.
 * - GET web/<any>: the AI challenge's web package, a zip of player.html and listen.html, encrypted;
 *   POST quiz/answer: the challenge page's proxied request, answered with its body as "answer".
 * Other paths answer 404. Point the app at it with the setting hero.api.url = url.
 */
class BackendServer(
    private val newestVersion: String,
    private val users: List<User> = emptyList(),
    private val rooms: Map<Int, Set<Long>> = emptyMap(),
    private val liveRooms: List<Room> = emptyList(),
    private val levels: Map<Int, String> = emptyMap(),
    private val songPrice: Long = 0,
    private val stages: Map<Int, Stage> = emptyMap(),
) : Closeable {
    data class User(val uid: Long, val name: String, val avatar: String = "", val level: Int = 1, val version: Int = 0)

    /** A live room: policy 0 is none, an empty password none, a price 0 free, chorusSeats the mic link's seats. */
    data class Room(
        val id: Int, val name: String, val owner: Long, val managers: List<Long> = emptyList(),
        val wsUrl: String = "ws://127.0.0.1/room", val policy: Int = 0, val password: String = "",
        val vipOnly: Boolean = false, val entryPrice: Long = 0, val levelVersion: Int = 1, val chorusSeats: Int = 0,
        val backgrounds: List<String> = emptyList(),
    )

    /** A stage background: its type and status. */
    data class Stage(val type: Int = 2, val status: Int = 0)

    /** What the client changed, in order: the path and its form. */
    val changes = java.util.concurrent.CopyOnWriteArrayList<Pair<String, Map<String, String>>>()

    private val server = MockWebServer()

    /** The background each room last recorded. */
    private val background = java.util.concurrent.ConcurrentHashMap<Int, String>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl?.encodedPath) {
                "/app/update" -> MockResponse().setBody(JSONObject().put("version", newestVersion).toString())
                "/room/user/info" -> encrypted(userInfo(form(request)))
                "/room/sing/check" -> encrypted(singCheck(form(request)))
                "/room/info", "/room/detail" -> form(request).let { form -> json(room(form["a"]) { roomInfo(it, form["b"]) }) }
                "/room/levels" -> json(JSONObject().put("o", 0).put("cfg", JSONObject(levels
                    .map { (level, name) -> level.toString() to JSONObject().put("level", level).put("name", name) }.toMap())))
                "/room/extras" -> json(room(form(request)["b"]) { JSONObject().put("o", 0).put("c", it.entryPrice).put("d", 0) })
                "/room/session" -> json(JSONObject().put("autoConvertText", false).put("keepOriginalText", true))
                "/room/stage" -> form(request)["a"]!!.toInt().let { id -> (stages[id] ?: Stage()).let { stage ->
                    json(JSONObject().put("id", id).put("url", "stage.png").put("type", stage.type).put("status", stage.status))
                } }
                "/live/config" -> json(JSONObject().put("server", url))
                "/song/price" -> json(JSONObject().put("o", 0).put("m", "Adding a song costs diamonds")
                    .put("diamondPrice", songPrice).put("currencyType", 1))
                "/quiz/answer" -> json(JSONObject().put("o", 0).put("m", "").put("answer", String(request.body.readByteArray())))
                "/room/backgrounds" -> json(room(form(request)["a"]) { room ->
                    JSONObject().put("o", 0).put("prefix", "bg/").put("items", org.json.JSONArray(room.backgrounds.map { JSONObject().put("name", it).put("url", "bg/$it") }))
                })
                "/room/background" -> form(request).let { form ->
                    json(room(form["a"]) { changes += "room/background" to form; background[it.id] = form["c"].orEmpty(); JSONObject().put("o", 0) })
                }
                "/room/policy", "/room/history", "/song/pay" -> {
                    changes += request.requestUrl!!.encodedPath.removePrefix("/") to form(request)
                    json(JSONObject().put("o", 0))
                }
                else -> if (request.requestUrl!!.encodedPath.startsWith("/web/")) webPackage() else MockResponse().setResponseCode(404)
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
        val user = user(form["a"])
            ?: return JSONObject().put("o", 404).put("m", "no such user")
        return JSONObject().put("o", 0).put("a", user.uid).put("b", user.name).put("c", user.avatar)
            .put("d", user.level).put("l", user.version)
    }

    private fun singCheck(form: Map<String, String>): JSONObject {
        val inRoom = rooms[form["b"]?.toIntOrNull()]?.any { it.toString() == form["a"] } == true
        return if (inRoom) JSONObject().put("o", 0) else JSONObject().put("o", 403).put("m", "not in the room")
    }

    private fun user(id: String?) = users.find { it.uid.toString() == id }

    private fun room(id: String?, answer: (Room) -> JSONObject): JSONObject =
        liveRooms.find { it.id.toString() == id }?.let(answer) ?: JSONObject().put("o", 404).put("error", "no such room")

    private fun roomInfo(room: Room, userId: String?) = JSONObject().put("o", 0).put("id", room.id).put("b", room.name)
        .put("u", user(userId)?.name.orEmpty())
        .put("a", room.owner.toString()).put("a1", org.json.JSONArray(room.managers.map { JSONObject().put("a", it.toString()) }))
        .put("l", room.wsUrl).put("showRule", if (room.policy != 0) 1 else 0).put("policyType", room.policy)
        .put("s", if (room.password.isEmpty()) 0 else 1).put("g", room.password).put("h", if (room.vipOnly) 1 else 0)
        .put("i", if (room.entryPrice > 0) 1 else 0).put("k", room.entryPrice).put("j", 0).put("lv", room.levelVersion)
        .put("ch", if (room.chorusSeats > 0) 1 else 0).put("mh", room.chorusSeats)
        .put("room_decorate", JSONObject().apply { background[room.id]?.let { put("bg", JSONObject().put("url", it)) } })

    /** The challenge's web package: a zip of its player and listener pages, encrypted. */
    private fun webPackage(): MockResponse {
        val zip = java.io.ByteArrayOutputStream()
        java.util.zip.ZipOutputStream(zip).use { out ->
            listOf("player.html", "listen.html").forEach { page ->
                out.putNextEntry(java.util.zip.ZipEntry(page))
                out.write("<html><body>$page</body></html>".toByteArray())
                out.closeEntry()
            }
        }
        return MockResponse().setBody(Buffer().write(KCryptor.encrypt(zip.toByteArray())))
    }

    private fun json(json: JSONObject) = MockResponse().setBody(json.toString())

    private fun encrypted(json: JSONObject) =
        MockResponse().setBody(Buffer().write(KCryptor.encrypt(json.toString().toByteArray())))

    val url: String get() = server.url("/").toString()

    /** How many requests have arrived. */
    val requestCount: Int get() = server.requestCount

    /** The path of the next request that arrived, or null after the timeout. */
    fun takePath(seconds: Long): String? = server.takeRequest(seconds, java.util.concurrent.TimeUnit.SECONDS)?.path

    override fun close() = server.shutdown()
}
