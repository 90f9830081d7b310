/*
 * Tests SpeechWebSocketListener, which opens a WebSocket session to the configured speech server,
 * streams fed PCM audio and reports partial results, final results and errors to a
 * RecognitionListener. The session opens with a START frame, and stop sends a FINISH frame. When a
 * connection fails, reconnects are scheduled on the main looper with a doubling delay, and after
 * five of them the listener reports an error. The tests read the listener's events as strings from
 * a queue, and they control the reconnect timing by advancing Robolectric's paused main looper.
 */
package com.dalravik.speech

import android.os.Looper
import android.os.SystemClock
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import speech.SpeechServer
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SpeechWebSocketListenerTest {
    /**
     * The events arrive on OkHttp threads, so a blocking queue hands them to the test thread.
     */
    private val events = LinkedBlockingQueue<String>()
    private val listener = object : RecognitionListener {
        override fun onResult(result: String) {}
        override fun onPartialResult(result: String) { events.add("partial $result") }
        override fun onFinalResult(result: String) { events.add("final $result") }
        override fun onError(exception: Exception) { events.add("error $exception") }
    }

    /**
     * The call waits up to 5 s for the next event and returns null if none arrives in that time.
     */
    private fun next() = events.poll(5, TimeUnit.SECONDS)

    /** 16-bit PCM, 2560 samples of a square wave of the given amplitude. */
    private fun pcm(amplitude: Int) = ByteArray(5120) { i -> (if (i / 2 % 2 == 0) amplitude else -amplitude).shr(8 * (i % 2)).toByte() }

    @Test
    fun recognizesFedAudio() {
        SpeechServer().use { server ->
            val recording = File.createTempFile("speech", ".wav")
            SpeechConfig.getInstance().serverUrl = server.url
            SpeechConfig.getInstance().recordFile = recording
            val recognizer = SpeechWebSocketListener()
            recognizer.start(listener)
            recognizer.feedAudio(pcm(1000))
            recognizer.feedAudio(pcm(1000))
            recognizer.feedAudio(pcm(0))
            // Two loud chunks give partial results at 160 and then 320 ms. The final result comes
            // only after the silent chunk.
            assertEquals("partial sentence 1: 160 ms, level 1000", next())
            assertEquals("partial sentence 1: 320 ms, level 1000", next())
            assertEquals("final sentence 1: 320 ms, level 1000", next())
            recognizer.stop()
            SpeechConfig.getInstance().recordFile = null
            // The recording holds all three chunks, silence included, after the 44-byte WAV
            // header.
            assertEquals(44L + 3 * 5120, recording.length())
        }
    }

    /** The session that serverThat serves has closed. */
    private val serverClosed = java.util.concurrent.CountDownLatch(1)

    /**
     * The returned server upgrades its single request to a WebSocket, and the serverUrl is
     * switched from http to ws to point at it. Echoing the close in onClosing completes the close
     * handshake, which lets onClosed release the latch.
     */
    private fun serverThat(onText: (WebSocket, String) -> Unit) = MockWebServer().apply {
        enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) = onText(webSocket, text)
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = serverClosed.countDown()
        }))
        start()
        SpeechConfig.getInstance().serverUrl = url("/speech").toString().replace("http", "ws")
    }

    @Test
    fun sessionOpensWithStartFrameAndStopSendsFinishFrame() {
        val frames = LinkedBlockingQueue<String>()
        val server = serverThat { _, text -> frames.add(text) }
        val recognizer = SpeechWebSocketListener()
        recognizer.start(listener)
        val start = JSONObject(frames.poll(5, TimeUnit.SECONDS)!!)
        assertEquals("START", start.getString("type"))
        val data = start.getJSONObject("data")
        assertEquals(listOf("pcm", 16000, 1537), listOf(data.getString("format"), data.getInt("sample"), data.getInt("dev_pid")))
        assertTrue(data.getString("cuid").isNotEmpty())
        recognizer.stop()
        assertEquals("FINISH", JSONObject(frames.poll(5, TimeUnit.SECONDS)!!).getString("type"))
        server.shutdown()
    }

    @Test
    fun frameWithoutTypeIsReported() {
        // The server answers the START frame with JSON that has no type field, and the listener
        // must report this as an error rather than a result.
        val server = serverThat { socket, _ -> socket.send("{\"result\":\"hello\"}") }
        SpeechWebSocketListener().start(listener)
        val error = next()
        assertTrue(error, error.startsWith("error " + JSONException::class.java.name))
        server.shutdown()
    }

    @Test
    fun serverClosingEndsTheSessionWithoutReconnect() {
        // The server closes the session as soon as the first frame arrives.
        val server = serverThat { socket, _ -> socket.close(1000, "bye") }
        SpeechWebSocketListener().start(listener)
        assertTrue(serverClosed.await(10, TimeUnit.SECONDS))
        // Advancing the clock by a minute covers every reconnect delay, so no second request can
        // mean that no reconnect was scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertNull(events.poll(500, TimeUnit.MILLISECONDS))
        assertEquals(1, server.requestCount)
        server.shutdown()
    }

    @Test
    fun reconnectsWithDoublingDelayFiveTimesThenReports() {
        val server = MockWebServer()
        // There are six refusals, one for the first attempt and one for each of the five
        // reconnects.
        repeat(6) { server.enqueue(MockResponse().setResponseCode(503)) }
        server.start()
        SpeechConfig.getInstance().serverUrl = server.url("/speech").toString().replace("http", "ws")
        SpeechWebSocketListener().start(listener)
        val looper = shadowOf(Looper.getMainLooper())
        val delays = (1..5).map {
            // Each failure arrives on an OkHttp thread, so the test waits up to 5 s for the
            // reconnect to appear on the looper. The delay is then the task's uptime minus the
            // current uptime, and idling for exactly that long runs it.
            for (i in 0 until 50) if (looper.nextScheduledTaskTime == Duration.ZERO) Thread.sleep(100)
            val delay = looper.nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis()
            looper.idleFor(Duration.ofMillis(delay))
            delay
        }
        assertEquals(listOf(1000L, 2000L, 4000L, 8000L, 16000L), delays)
        assertEquals("error java.lang.Exception: 已达到最大重连次数", next())
        // After the sixth refused request, no further connection is tried.
        assertEquals(6, server.requestCount)
        server.shutdown()
    }

    @Test
    fun stopDropsTheReconnectThatWaits() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setResponseCode(503))
        server.start()
        SpeechConfig.getInstance().serverUrl = server.url("/speech").toString().replace("http", "ws")
        val recognizer = SpeechWebSocketListener()
        recognizer.start(listener)
        val looper = shadowOf(Looper.getMainLooper())
        // The test waits until the first reconnect is queued before stopping.
        for (i in 0 until 50) if (looper.nextScheduledTaskTime == Duration.ZERO) Thread.sleep(100)
        recognizer.stop()
        looper.idleFor(Duration.ofMinutes(1))
        server.takeRequest()
        // The only request is the first one. A second within 2 s would mean stop left the queued
        // reconnect running.
        assertNull(server.takeRequest(2, TimeUnit.SECONDS))
        server.shutdown()
    }

    @Test
    fun afterAReconnectEveryChunkReachesTheNewSession() {
        SpeechServer().use { server ->
            SpeechConfig.getInstance().serverUrl = server.url
            val recognizer = SpeechWebSocketListener()
            recognizer.start(listener)
            recognizer.feedAudio(pcm(500))
            assertEquals("partial sentence 1: 160 ms, level 500", next())
            // The connection fails; the reconnect opens a new session while the first one's loop still runs.
            val socket = java.lang.reflect.Proxy.newProxyInstance(WebSocket::class.java.classLoader, arrayOf(WebSocket::class.java)) { _, _, _ -> null } as WebSocket
            // Calling onFailure directly makes the listener behave as if the connection dropped,
            // while the first session's send loop is still running.
            recognizer.onFailure(socket, java.io.IOException("dropped"), null)
            // One second is the first reconnect delay, so this runs the reconnect.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // Once the new session answers, every chunk after goes to it.
            assertTrue((1..20).any {
                recognizer.feedAudio(pcm(1000))
                next() == "partial sentence 1: 160 ms, level 1000"
            })
            repeat(3) { recognizer.feedAudio(pcm(1000)) }
            recognizer.feedAudio(pcm(0))
            // One chunk plus three more gives four loud chunks on the new session, so the final
            // result is 4 × 160 = 640 ms. Partial results are skipped, and a 5 s gap with no event
            // ends the sequence and fails the test.
            assertEquals("final sentence 1: 640 ms, level 1000", generateSequence(::next).first { it.startsWith("final") })
            recognizer.stop()
        }
    }
}
