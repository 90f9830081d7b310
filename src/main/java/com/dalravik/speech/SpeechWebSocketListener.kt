/*
 * Streams buffered audio to a speech-recognition server over an OkHttp WebSocket and passes its
 * text results to a RecognitionListener. start opens the socket with this object as its callback.
 * onOpen spawns a send thread that sends a START frame and then drains audioCache, which feedAudio
 * fills, in 5120-byte chunks. onMessage turns MID_TEXT and FIN_TEXT replies into partial and final
 * results, and onFailure retries start with exponential backoff. stop sends FINISH, closes the
 * socket, cancels pending retries and drops the send thread.
 */
package com.dalravik.speech

import android.os.Handler
import android.os.Looper
import com.mir.recfile.RecordFileWriter
import logging.LiveLog
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString.Companion.toByteString
import org.json.JSONObject
import common.DeviceInfo
import java.util.UUID
import java.util.concurrent.TimeUnit

class SpeechWebSocketListener : WebSocketListener() {

    @Volatile
    private var closed: Boolean = true

    private var activeSocket: WebSocket? = null
    @Volatile
    private var sendThread: Thread? = null

    private var recordWriter: RecordFileWriter? = null
    private var listener: RecognitionListener? = null
    /**
     * Reset in onOpen, so the backoff restarts after any successful connection.
     */
    private var reconnectAttempts = 0
    private val maxReconnects = 5
    private val reconnectDelayMs = 1000L
    /**
     * Retries are posted here so that stop can cancel a pending one.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val audioCache = ByteArrayCache()

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        LiveLog.d("websocket closed: $code | $reason")
        closed = true
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosing(webSocket, code, reason)
        LiveLog.d("websocket event closing :$code | $reason")
        // Answers the server's close with a normal-closure code to finish the closing handshake.
        webSocket.close(1000, "")
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        LiveLog.d("websocket failure $t")
        closed = true

        // 尝试重连
        scheduleReconnect()
    }

    private fun scheduleReconnect() {
        // A null listener, as after stop, disables retries.
        if (listener == null) {
            LiveLog.d("outListener is null, will not reconnect")
            return
        }
        if (reconnectAttempts < maxReconnects) {
            // Delays run 1000, 2000, 4000, 8000 and 16000 ms for attempts 0 to 4. The sixth
            // failure in a row reports an error instead.
            val delay = reconnectDelayMs * (1 shl reconnectAttempts) // 指数退避
            mainHandler.postDelayed({
                reconnect()
            }, delay)
        } else {
            LiveLog.e("已达到最大重连次数 $maxReconnects，停止重连")
            listener?.onError(Exception("已达到最大重连次数"))
        }
    }

    private fun reconnect() {
        reconnectAttempts++
        LiveLog.d("尝试重连第 ${reconnectAttempts} 次")
        // Passes this same object as the callback, so the new socket's events land here and its
        // onOpen replaces sendThread.
        start(listener) // 重新启动连接
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)
        // Heartbeats are spotted by substring before any JSON parsing and are only logged.
        if (text.contains("\"TYPE_HEARTBEAT\"")) {
            LiveLog.d("websocket receive heartbeat: %s", text.trim { it <= ' ' })
        } else {
            LiveLog.d("websocket receive text: %s", text.trim { it <= ' ' })
            // Types other than MID_TEXT and FIN_TEXT are ignored; malformed JSON or a missing
            // field goes to onError.
            try {
                val json = JSONObject(text)
                val type = json.getString("type")
                if (type == "MID_TEXT") {
                    listener?.onPartialResult(json.getString("result"))
                } else if (type == "FIN_TEXT") {
                    listener?.onFinalResult(json.getString("result"))
                }
            } catch (e: Exception) {
                LiveLog.d("websocket receive error: $e")
                listener?.onError(e)
            }
        }
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        closed = false
        reconnectAttempts = 0 // 重置重连计数器


        // 直接启动发送任务，不使用协程
        sendThread = Thread {
            sendStartFrame(webSocket)

            // The loop ends once its thread is no longer the session's: stopped, or replaced on a reconnect.
            while (sendThread === Thread.currentThread()) {
                try {
                    sendAudioChunk(webSocket)
                } catch (e: Exception) {
                    LiveLog.d("sendData task error:${e.javaClass.simpleName} ${e.message}")
                    listener?.onError(e)
                    // Breaking leaves sendThread pointing at this thread, so the cache is still
                    // cleared below.
                    break
                }
            }
            // The audio after a reconnect is the new session's.
            if (sendThread == null || sendThread === Thread.currentThread()) audioCache.clear()
        }

        sendThread?.start()
    }


    fun sendAudioChunk(webSocket: WebSocket) {
        // Below a full chunk the call only sleeps and returns, so the send loop polls instead of
        // sending short frames.
        val chunkSize = 5120
        if (audioCache.getCurrentSize() < chunkSize) {
            // 数据不足，稍后再读
            SpeechConfig.sleep(2)
            return
        }
        // Null only if the cache shrank after the size check; the next loop pass tries again.
        val audioBytes = audioCache.read(chunkSize) ?: return
        webSocket.send(audioBytes.toByteString())
    }

    fun sendStartFrame(webSocket: WebSocket){
        val data = JSONObject()
        data.put("appid", SpeechConfig.getInstance().appId.toInt())
        data.put("appkey", SpeechConfig.getInstance().appKey)
        // The model id sent is always the Mandarin model's pid.
        data.put("dev_pid", RecognitionModel.MandarinModel.getPid())
        data.put("cuid", DeviceInfo.getDeviceId())
        data.put("format", "pcm")
        data.put("sample", 16000)

        val payload = JSONObject()
        payload.put("type", "START")
        payload.put("data", data)
        LiveLog.d("websocket send start FRAME:" + payload)

        webSocket.send(payload.toString())
    }

    fun start(listener: RecognitionListener?) {
        // Any writer left from an earlier start is closed before a new one is opened for this
        // session.
        recordWriter?.closeForSampleSize(16000, 1)
        recordWriter = SpeechConfig.getInstance().recordFile?.let { RecordFileWriter(it) }

        this.listener = listener
        val client = OkHttpClient.Builder().connectTimeout(2000, TimeUnit.MILLISECONDS).build()

        // A fresh random sn query parameter is appended on every start, including reconnects.
        val url = SpeechConfig.getInstance().serverUrl + "?sn=" + UUID.randomUUID()

        LiveLog.d("websocket runner begin: %s", url)

        val request = Request.Builder().url(url).build()

        activeSocket = client.newWebSocket(request, this)

        client.dispatcher.executorService.shutdown()
    }

    fun stop(){
        closed = true
        recordWriter?.closeForSampleSize(16000, 1)
        recordWriter = null
        listener = null
        // A reconnect already waiting is dropped with the session.
        mainHandler.removeCallbacksAndMessages(null)

        // The finish frame ends the session; close (unlike cancel) still sends what is queued.
        activeSocket?.send("{\"type\":\"FINISH\"}")
        activeSocket?.close(1000, "")
        activeSocket = null

        // Clearing sendThread is what ends the send loop, and it also makes that thread clear the
        // cache on exit.
        sendThread?.interrupt()
        sendThread = null

    }

    fun feedAudio(data: ByteArray) {
        // Arrays the cache refuses (empty or over 10 MiB) are still written to the record file.
        // Once the cache is full, the oldest audio is evicted.
        audioCache.put(data)
        recordWriter?.write(data)
    }
}
