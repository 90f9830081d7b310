package speech

import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.ByteString
import org.json.JSONObject
import java.io.Closeable
import java.net.InetAddress
import kotlin.math.sqrt

/**
 * Stand-in for the speech-recognition websocket server, on 127.0.0.1 (OkHttp's MockWebServer does
 * the websocket work). It speaks the client's protocol: a START text frame ({"type":"START",
 * "data":{appid, appkey, dev_pid, cuid, format, sample}}), binary 16-bit PCM frames, and a FINISH
 * frame. It answers a heartbeat to START, a MID_TEXT frame for each voiced audio frame and a
 * FIN_TEXT frame when a silent frame or FINISH ends the sentence. The result texts describe what it
 * received: the sentence number, its length in milliseconds and its loudness.
 */
class SpeechServer : Closeable {
    private val server = MockWebServer()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().withWebSocketUpgrade(Session())
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    val url: String get() = "ws://127.0.0.1:${server.port}/speech"

    override fun close() = server.shutdown()

    private class Session : WebSocketListener() {
        private var sampleRate = 0
        private var sentences = 0
        private var samples = 0L
        private var squares = 0.0

        override fun onMessage(webSocket: WebSocket, text: String) {
            val frame = JSONObject(text)
            when (frame.optString("type")) {
                "START" -> {
                    val data = frame.getJSONObject("data")
                    check(data.getString("format") == "pcm" && data.has("appid") && data.has("cuid"))
                    sampleRate = data.getInt("sample")
                    webSocket.send("{\"type\":\"TYPE_HEARTBEAT\"}")
                }
                "FINISH" -> {
                    endSentence(webSocket)
                    webSocket.close(1000, "finished")
                }
                else -> webSocket.close(1003, "unknown frame")
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            if (sampleRate == 0) {
                webSocket.close(1003, "audio before START")
                return
            }
            val pcm = bytes.toByteArray()
            var sum = 0.0
            for (i in 0 until pcm.size / 2) {
                val sample = (pcm[2 * i].toInt() and 0xff) or (pcm[2 * i + 1].toInt() shl 8)
                sum += sample.toDouble() * sample
            }
            if (sqrt(sum / (pcm.size / 2)) < SILENCE) {
                endSentence(webSocket)
                return
            }
            samples += pcm.size / 2
            squares += sum
            webSocket.send(result("MID_TEXT"))
        }

        private fun endSentence(webSocket: WebSocket) {
            if (samples == 0L) return
            webSocket.send(result("FIN_TEXT"))
            sentences++
            samples = 0
            squares = 0.0
        }

        private fun result(type: String): String {
            val text = "sentence ${sentences + 1}: ${samples * 1000 / sampleRate} ms, level ${sqrt(squares / samples).toInt()}"
            return JSONObject().put("type", type).put("result", text).toString()
        }
    }

    private companion object {
        const val SILENCE = 100
    }
}
