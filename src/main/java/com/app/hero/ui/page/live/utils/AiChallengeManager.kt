/*
 * Connects a live room's AI challenge web page to the app. It downloads and unpacks the song's
 * page archive, loads the right page into a weakly held web view, and sends JSON messages to the
 * page as URL-encoded JavaScript calls. Messages sent before the page reports it has loaded are
 * queued, and sendLoadFinish replays them; it is also the only call that marks the page ready,
 * while reset clears that state. Room events, user lookups, volume and headset state, and speech
 * results reach the page through sendScript. Background work runs on one IO scope with a
 * supervisor job, which release closes.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.Track
import com.app.hero.repository.BaseManager
import com.app.hero.ui.context.ContextHolder
import com.app.hero.ui.context.getCurrentActivity
import com.app.hero.ui.page.live.LiveRoomHelper
import com.app.hero.ui.page.live.components.KtvAiChallengeWebView
import com.dalravik.speech.RecognitionListener
import com.dalravik.speech.SpeechWebSocketListener
import com.mir.okelive.OkeLive
import f2.HeadsetMonitor
import g5.SongInfo
import hk.IoUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import m1.CloseableScope
import m1.LiveSongHelper
import m1.ServerClock
import logging.LiveLog
import org.json.JSONObject
import t1.ByteCodec
import common.AppCleanup
import common.AudioVolume
import common.FileUtils
import common.Storage.ResourcePaths
import java.lang.ref.WeakReference
import java.net.URLEncoder

class AiChallengeManager : BaseManager(), RecognitionListener {
    companion object {
        /**
         * Holds the most recently constructed manager weakly. Each init overwrites it, so
         * getInstance returns null once that instance is collected, even if an older instance is
         * still alive.
         */
        private var instanceRef: WeakReference<AiChallengeManager>? = null

        fun getInstance(): AiChallengeManager? {
            return instanceRef?.get()
        }
    }

    /* function 回调 */
    @get:JvmName("readyCallbackValue") @set:JvmName("onReady") var readyCallback: (() -> Unit)? = null
    /**
     * The JvmName annotations rename the property accessors on the JVM so they don't clash with
     * the explicit setXxxCallback and getXxxCallback functions further down, which have the same
     * JVM signatures.
     */
    @get:JvmName("resultCallbackValue") @set:JvmName("onResult") var resultCallback: ((String, List<Int>) -> Unit)? = null
    @get:JvmName("messageCallbackValue") @set:JvmName("onMessage") var messageCallback: ((String) -> Unit)? = null
    @get:JvmName("completeCallbackValue") @set:JvmName("onComplete") var completeCallback: (() -> Unit)? = null
    @get:JvmName("errorCallbackValue") @set:JvmName("onError") var errorCallback: ((String) -> Unit)? = null

    /**
     * With a SupervisorJob, one failing child coroutine doesn't cancel the others or the scope.
     * Only release closes it.
     */
    private val scope = CloseableScope(SupervisorJob() + Dispatchers.IO)

    // Scripts sent before the page reported it finished loading; flushed in sendLoadFinish.
    private val pendingScripts = ArrayList<String>()

    /**
     * Held weakly so the manager doesn't keep a destroyed view alive. A cleared reference counts
     * the same as no view in every check.
     */
    private var webViewRef: WeakReference<KtvAiChallengeWebView>? = null
    /**
     * Only sendLoadFinish sets this to true, and reset sets it back to false. While it is false,
     * sendScript queues instead of evaluating.
     */
    private var webReady = false
    private var speechRecognizer: SpeechWebSocketListener? = null
    /**
     * Gates feedAudio, so audio arriving after stopSpeech or reset is dropped.
     */
    private var speechActive = false

    init {
        instanceRef = WeakReference(this)
        LiveLog.debug("AIQAManager initialized")
    }

    /**
     * Hops to the main dispatcher, calls AppCleanup.finish to pair with the AppCleanup.start in
     * prepareSong, then reports the result, so the callback always runs on the main thread.
     */
    private fun runCallback(success: Boolean, block: ((Boolean) -> Unit)?) {
        scope.launch(Dispatchers.Main) {
            AppCleanup.finish()
            block?.invoke(success)
        }
    }

    /**
     * Makes sure the song's files exist locally, reusing any file already present rather than
     * downloading it again. The first failed download reports false and skips the rest. includeZip
     * false checks only the web page archive.
     */
    fun prepareSong(songInfo: SongInfo, includeZip: Boolean, onComplete: ((Boolean) -> Unit)?) {
        scope.launch(Dispatchers.IO) {
            // This is launched rather than awaited, so the downloads below don't wait for it.
            scope.launch(Dispatchers.Main) {
                AppCleanup.start(ContextHolder.getInstance().getCurrentActivity(), null)
            }

            val zipPath = ResourcePaths.filePath(songInfo.wdResourcesName, songInfo.wdResourceFileName)
            // Despite the name, this is the path of the web page archive, wdWebZipFileName, that
            // extractPageHtml later unpacks.
            val htmlPath = ResourcePaths.filePath(songInfo.wdResourcesName, songInfo.wdWebZipFileName)

            if (includeZip && !FileUtils.exists(zipPath)) {
                songInfo.initResourceUrl()
                val accompanyUrl = songInfo.resourceUrl
                if (!FileUtils.download(accompanyUrl, zipPath)) {
                    runCallback(false, onComplete)
                    return@launch
                }
            }

            if (!FileUtils.exists(htmlPath)) {
                songInfo.initWebZipUrl()
                val demoUrl = songInfo.webZipUrl
                if (!FileUtils.download(demoUrl, htmlPath)) {
                    runCallback(false, onComplete)
                    return@launch
                }
            }

            runCallback(true, onComplete)
        }
    }

    private fun getListenPageUrl(): String? {
        return extractPageHtml(getRoomSong(), "listen.html")
    }

    private fun getPlayerPageHtml(): String? {
        return extractPageHtml(getRoomSong(), "player.html")
    }

    /**
     * Returns null when there is no room song, no queue item or song for it, an unreadable
     * archive, or a failed write. Otherwise it decrypts the stored archive into a fixed temp file,
     * unzips it next to the resources and returns whatever findFile reports for htmlName.
     */
    private fun extractPageHtml(songItem: RoomSong?, htmlName: String): String? {
        if (songItem == null) {
            return null
        }

        val songInfo = LiveRoomHelper.findQueueItem(songItem)?.getSong() ?: return null
        val zipPath = ResourcePaths.filePath(songInfo.wdResourcesName, songInfo.wdWebZipFileName)
        val targetZipPath = ResourcePaths.tempPath("tmpAIAQZip.zip")

        // The temp file name is fixed, so the previous extraction's copy is removed before the new
        // decrypted bytes are written.
        FileUtils.deleteFile(targetZipPath)
        val zipBytes = FileUtils.readBytes(zipPath)
        if (zipBytes == null) {
            return null
        }
        if (!FileUtils.writeBytes(targetZipPath, ByteCodec.decrypt(zipBytes, true), false)) {
            return null
        }

        // Strips ".zip" from the archive name to name the folder, for example "song.zip" unpacks
        // into "song".
        val dirPath = ResourcePaths.dirPath(songInfo.wdResourcesName, songInfo.wdWebZipFileName.replace(".zip", ""))
        FileUtils.prepareDir(dirPath)
        FileUtils.unzip(targetZipPath, dirPath, "")
        return FileUtils.findFile(dirPath, htmlName)
    }

    private fun sendUserInfo(userInfo: Track) {
        // Prefers title2 and falls back to description2. If both are null, "headDress" is left out
        // of the data.
        val headDress = userInfo.getHeadDress() ?: userInfo.getHeadDressAlt()
        val data = JSONObject().apply {
            put("userId", userInfo.getUserId())
            put("userName", userInfo.getUserName())
            put("userIcon", userInfo.getUserAvatar())
            if (headDress != null) {
                put("headDress", headDress)
            }
            put("headDressType", userInfo.getHeadDressType())
            put(
                "userlvUrl",
                LiveSessionFacade.getLevelInfo(userInfo.getLevelValue()).getUrl()
            )
        }

        val payload = JSONObject().apply {
            put("method", AppInfoType.INFO_APP_USERINFO_RESPONSE.toString())
            // The data object is URL-encoded as a string here, and sendScript encodes the whole
            // payload again. For example, a space in userName becomes "+" here and then "%2B" in
            // the script.
            put("data", URLEncoder.encode(data.toString(), "UTF-8"))
        }

        sendScript(payload.toString())
    }

    private fun sendUserEnter(dataInfo: UserEnterEvent) {
        LiveLog.info("UserEnter: ${dataInfo.getUserId()}")
        val payload = JSONObject().apply {
            put("method", AppInfoType.INFO_APP_USER_ENTER.toString())
            put("userId", dataInfo.getUserId())
        }
        sendScript(payload.toString())
    }

    private fun sendUserExit(dataInfo: UserExitEvent) {
        val payload = JSONObject().apply {
            put("method", AppInfoType.INFO_APP_USER_EXIT.toString())
            put("userId", dataInfo.getUserId())
        }
        sendScript(payload.toString())
    }

    private fun sendReceiveMessage(dataInfo: UserMessageEvent) {
        val payload = JSONObject().apply {
            put("method", AppInfoType.INFO_APP_RECV_MESSAGE.toString())
            put("userId", dataInfo.getUserId())
            // org.json drops a key whose value is null, so a message with no text arrives without
            // "data".
            put("data", dataInfo.getMessage())
        }
        sendScript(payload.toString())
    }

    /**
     * Every message to the page goes through the same global JavaScript function, with the JSON
     * URL-encoded so quotes can't break the single-quoted argument.
     */
    private fun sendScript(jsonString: String) {
        val encodedData = URLEncoder.encode(jsonString, "UTF-8")
        val script =
            "javascript:KuroOnlineNotificationManagerGameDataReceivedNotification('$encodedData')"
        // Read before taking the lock. When the page is ready, this view is captured and used on
        // the main dispatcher even if the reference is cleared later.
        val webView = webViewRef?.get()
        // The script is queued already wrapped, so sendLoadFinish replays it unchanged. The queue
        // is emptied only by sendLoadFinish and reset. The check and the queueing hold the queue's
        // lock, as the replay does, so no script slips in between.
        synchronized(pendingScripts) {
            if (webView == null || !webReady) {
                pendingScripts.add(script)
                return
            }
            scope.launch(Dispatchers.Main) {
                webView.evaluateJavascript(script) { _: String? -> }
            }
        }
    }

    /**
     * Callers pass a JSON string. It gets the same encoding, wrapping and queueing as the internal
     * messages.
     */
    fun sendMessage(message: String) {
        sendScript(message)
    }

    /**
     * Needs a current song, a room song and a web view. Without any of them, it logs a warning and
     * does nothing.
     */
    fun loadSongPage() {
        if (getCurrentSong() == null || getRoomSong() == null || webViewRef?.get() == null) {
            LiveLog.warn("歌曲信息未初始化......")
            return
        }

        val engineType = getCurrentSong() ?: return
        val roomSong = getRoomSong() ?: return
        val songInfo = LiveRoomHelper.findQueueItem(roomSong)?.getSong() ?: return

        // includeZip is false because the page needs only the web archive, not the song resource
        // archive.
        prepareSong(songInfo, false) { success ->
            if (!success) {
                return@prepareSong
            }
            // Play mode loads player.html and every other mode loads listen.html. The web view is
            // read again here because it may have been cleared while downloading. The archive is
            // read and unpacked off the main thread, and only the page is loaded on it.
            scope.launch(Dispatchers.IO) {
                val page = if (LiveSongHelper.isPlayMode(engineType)) {
                    getPlayerPageHtml()
                } else {
                    getListenPageUrl()
                }
                if (page != null) {
                    launch(Dispatchers.Main) { webViewRef?.get()?.loadPage(page) }
                }
            }
        }
    }

    fun release() {
        reset()
        IoUtils.closeQuietly(scope)
        LiveLog.debug("AIQAManager closed")
    }

    /**
     * Clears the song, view, readiness, speech session and queued scripts, plus the error, result
     * and ready callbacks. The message and complete callbacks are left as they are. After this,
     * scripts queue until the next sendLoadFinish.
     */
    fun reset() {
        setCurrentSong(null)
        webViewRef = null
        setErrorCallback(null)
        setResultCallback(null)
        setReadyCallback(null)
        webReady = false
        speechActive = false
        speechRecognizer?.stop()
        speechRecognizer = null
        pendingScripts.clear()
    }

    /**
     * speechActive is set before the recognizer exists. Until the recognizer is stored at the end,
     * feedAudio finds it null and drops the audio.
     */
    fun startSpeech() {
        speechActive = true
        val recognizer = SpeechWebSocketListener()
        recognizer.start(this)
        val payload = JSONObject().apply {
            put("method", AppInfoType.INFO_APP_START_SPEECH.toString())
        }
        sendMessage(payload.toString())
        speechRecognizer = recognizer
    }

    /**
     * Clears the flag first so feedAudio stops forwarding before the recognizer is stopped. The
     * page is told in all cases, even if no session was running.
     */
    fun stopSpeech() {
        speechActive = false
        speechRecognizer?.stop()
        speechRecognizer = null
        val payload = JSONObject().apply {
            put("method", AppInfoType.INFO_APP_STOP_SPEECH.toString())
        }
        sendMessage(payload.toString())
    }

    fun feedAudio(data: ByteArray) {
        if (!speechActive) {
            return
        }
        speechRecognizer?.feedAudio(data)
    }

    /**
     * Uses the final-result shape, with isInput true so the page can tell typed text from
     * recognized speech, which always carries isInput false.
     */
    fun sendInputText(text: String) {
        val payload = JSONObject().apply {
            put("isFinal", 1)
            put("result", text)
            put("method", AppInfoType.INFO_APP_INPUT_TEXT_RESPONSE.toString())
            put("isInput", true)
        }
        sendMessage(payload.toString())
    }

    fun sendHeadsetState() {
        // The page receives 1 or 0 rather than a boolean.
        val inserted = if (HeadsetMonitor.getInstance().headsetInserted) 1 else 0
        val payload = JSONObject().apply {
            put("method", AppInfoType.INFO_APP_HEADSET_INSERTED_RESPONSE.toString())
            put("result", inserted)
        }
        sendMessage(payload.toString())
    }

    /**
     * Sends nothing when no OkeLive has been set. userChange is always 0 here.
     */
    fun sendAccompanyVolume() {
        val okeLive = getOkeLive()
        if (okeLive != null) {
            val volume = okeLive.getAcommpanyVolume()
            val payload = JSONObject().apply {
                put("method", AppInfoType.INFO_APP_ACCOMP_VOLUME_RESPONSE.toString())
                put("volume", volume)
                put("userChange", 0)
            }
            sendMessage(payload.toString())
        }
    }

    fun sendMicVolume() {
        val okeLive = getOkeLive()
        if (okeLive != null) {
            val volume = okeLive.getRecordVolume()
            val payload = JSONObject().apply {
                put("method", AppInfoType.INFO_APP_MIC_VOLUME_RESPONSE.toString())
                put("volume", volume)
            }
            sendMessage(payload.toString())
        }
    }

    fun sendSystemVolume() {
        val volume = AudioVolume.getSystemVolume()
        val payload = JSONObject().apply {
            put("method", AppInfoType.INFO_APP_SYSTEM_VOLUME_RESPONSE.toString())
            put("volume", volume)
        }
        sendMessage(payload.toString())
    }

    /**
     * Throws JSONException from getDouble if "volume" is missing or not a number. Without an
     * OkeLive, the request is ignored.
     */
    fun handleSetAccompanyVolume(handleDic: JSONObject) {
        val okeLive = getOkeLive()
        if (okeLive != null) {
            val volume = handleDic.getDouble("volume").toFloat()
            okeLive.setAcommpanyVolume(volume)
        }
    }

    fun handleSetRecordVolume(handleDic: JSONObject) {
        val okeLive = getOkeLive()
        if (okeLive != null) {
            val volume = handleDic.getDouble("volume").toFloat()
            okeLive.setRecordVolume(volume)
        }
    }

    fun handleSetSystemVolume(handleDic: JSONObject) {
        val volume = handleDic.getDouble("volume").toFloat()
        AudioVolume.setSystemVolume(volume)
    }

    /**
     * Partial and final speech results differ only in isFinal, 0 here and 1 in onFinalResult.
     */
    override fun onPartialResult(result: String) {
        val payload = JSONObject().apply {
            put("isFinal", 0)
            put("result", result ?: "")
            put("method", AppInfoType.INFO_APP_SPEECH_RESPONSE.toString())
            put("isInput", false)
        }
        sendMessage(payload.toString())
    }

    override fun onFinalResult(result: String) {
        val payload = JSONObject().apply {
            put("isFinal", 1)
            put("result", result ?: "")
            put("method", AppInfoType.INFO_APP_SPEECH_RESPONSE.toString())
            put("isInput", false)
        }
        sendMessage(payload.toString())
    }

    override fun onResult(result: String) {}

    override fun onError(exception: Exception) {}

    /**
     * Also true when no view is held or the held one was collected, so any given view then counts
     * as other.
     */
    fun isOtherWebView(webView: KtvAiChallengeWebView): Boolean {
        return webViewRef?.get() != webView
    }

    /**
     * Only enter, exit and message events reach the page. Any other event type is ignored.
     */
    fun handleDataInfo(dataInfo: LiveEventListener) {
        when (dataInfo) {
            is UserEnterEvent -> sendUserEnter(dataInfo)
            is UserExitEvent -> sendUserExit(dataInfo)
            is UserMessageEvent -> sendReceiveMessage(dataInfo)
        }
    }

    /**
     * Called when the page has loaded. It sends the room context first, then replays queued
     * scripts in the order they were sent, then marks the page ready. Without a web view, it
     * returns early, so the queue stays and the page is not marked ready.
     */
    fun sendLoadFinish() {
        val payload = JSONObject().apply {
            put("method", AppInfoType.INFO_APP_LOAD_WEB_FINISH.toString())
            put("appVersion", AudioVolume.getAppVersion())
            // With no current song, Kotlin's null toString yields the string "null". songTime and
            // otherData are then null, so org.json leaves those keys out.
            put("singUserId", getCurrentSong()?.getUserId().toString())
            put("userId", ServerClock.getUserId().toString())
            put("roomId", LiveSessionFacade.getRoomId().toString())
            put("songTime", getCurrentSong()?.getSongTime())
            put("otherData", getCurrentSong()?.getOtherData())
        }
        val script =
            """javascript:KuroOnlineNotificationManagerGameDataReceivedNotification('${
                URLEncoder.encode(payload.toString(), "UTF-8")
            }')"""
        // Evaluated directly on the calling thread rather than through sendScript, which would
        // only queue it, since webReady is still false here.
        val webView = webViewRef?.get() ?: return
        webView.evaluateJavascript(script) { _: String? -> }
        // Replay and the ready flag share the lock with sendScript's check, so any script sent
        // meanwhile either lands in this replay or is evaluated after it.
        synchronized(pendingScripts) {
            if (pendingScripts.isNotEmpty()) {
                for (pendingScript in pendingScripts) {
                    webView.evaluateJavascript(pendingScript) { _: String? -> }
                }
                pendingScripts.clear()
            }
            webReady = true
        }
    }

    /**
     * Needs a player cache. The page receives the record fetchUserData returns, and also each
     * record it passes to the callback.
     */
    fun requestUserInfo(userId: Long) {
        scope.launch(Dispatchers.IO) {
            val cache = getPlayer() ?: return@launch
            val userInfo = cache.fetchUserData(userId) { info: Track ->
                sendUserInfo(info)
            }
            sendUserInfo(userInfo)
        }
    }

    /**
     * The callback runs on the IO thread with the URL and a JSON string. It always has "o" and
     * "m": the server reply, a format-error object, or a network-error object. Without
     * needCallBack, the reply and any failure are dropped.
     */
    fun postRequest(
        url: String,
        body: String?,
        isEncrypt: Boolean,
        needCallBack: Boolean,
        callback: (String, String) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            try {
                // Null or empty bodies post zero bytes. Otherwise the body is encrypted or sent as
                // UTF-8 bytes, depending on isEncrypt.
                val payload = if (body.isNullOrEmpty()) {
                    ByteArray(0)
                } else {
                    if (isEncrypt) {
                        ByteCodec.encrypt(body)
                    } else {
                        body.toByteArray(Charsets.UTF_8)
                    }
                }
                val response =
                    getHttpService().post(url, payload)
                if (needCallBack) {
                    // The reply is always decrypted, whatever isEncrypt was.
                    var result = ByteCodec.decryptToString(response.bytes(), true)
                    // A plain substring test: {"o":0,"m":"ok"} passes, and {"code":0} is replaced
                    // with {"o":1,"m":"数据格式错误"}.
                    if (!result.contains("\"o\"") || !result.contains("\"m\"")) {
                        result = JSONObject().apply {
                            put("o", 1)
                            put("m", "数据格式错误")
                        }.toString()
                    }
                    callback(url, result)
                }
            } catch (_: Exception) {
                if (needCallBack) {
                    callback(url, "{\"o\":1,\"m\":\"网络异常\"}")
                }
            }
        }
    }

    /**
     * Passing null stores a reference whose get is null, which every check treats as no view.
     * webReady is not changed here; only sendLoadFinish and reset change it.
     */
    fun setWebView(webView: KtvAiChallengeWebView?) {
        webViewRef = WeakReference(webView)
    }

    fun setReadyCallback(callback: (() -> Unit)?) {
        readyCallback = callback
    }

    fun getReadyCallback(): (() -> Unit)? {
        return readyCallback
    }

    fun setResultCallback(callback: ((String, List<Int>) -> Unit)?) {
        resultCallback = callback
    }

    fun getResultCallback(): ((String, List<Int>) -> Unit)? {
        return resultCallback
    }

    fun setMessageCallback(callback: ((String) -> Unit)?) {
        messageCallback = callback
    }

    fun getMessageCallback(): ((String) -> Unit)? {
        return messageCallback
    }

    fun setCompleteCallback(callback: (() -> Unit)?) {
        completeCallback = callback
    }

    fun getCompleteCallback(): (() -> Unit)? {
        return completeCallback
    }

    fun setErrorCallback(callback: ((String) -> Unit)?) {
        errorCallback = callback
    }

    fun getErrorCallback(): ((String) -> Unit)? {
        return errorCallback
    }

    /**
     * Until this is set, the volume report and volume set methods do nothing.
     */
    private var okeLive: OkeLive? = null
    @get:JvmName("currentSongValue") @set:JvmName("assignCurrentSong") var currentSong: LiveSong? = null
    /**
     * loadSongPage and extractPageHtml resolve the downloadable song from this through
     * LiveRoomHelper.findQueueItem.
     */
    private var roomSong: RoomSong? = null
    /**
     * requestUserInfo needs this and does nothing while it is null.
     */
    private var player: LiveUserCache? = null

    fun setOkeLive(live: OkeLive?) {
        okeLive = live
    }

    fun getOkeLive(): OkeLive? {
        return okeLive
    }

    fun setCurrentSong(song: LiveSong?) {
        currentSong = song
    }

    fun getCurrentSong(): LiveSong? {
        return currentSong
    }

    fun setPlayer(liveUserCache: LiveUserCache?) {
        player = liveUserCache
    }

    fun getPlayer(): LiveUserCache? {
        return player
    }

    fun setRoomSong(song: RoomSong?) {
        roomSong = song
    }

    fun getRoomSong(): RoomSong? {
        return roomSong
    }

}

// The fields the page reads, under the names the manager gives them.
private fun Track.getHeadDress(): String? = title2
private fun Track.getHeadDressAlt(): String? = description2
private fun Track.getUserId(): String = userId
private fun Track.getUserName(): String = userName
private fun Track.getUserAvatar(): String = userAvatar
private fun Track.getHeadDressType(): Int? = status
/**
 * sendUserInfo passes this to getLevelInfo to find the level icon URL.
 */
private fun Track.getLevelValue(): Int = count
private fun com.app.hero.ui.page.live.LevelItem.getUrl(): String = url
private fun LiveSong.getUserId(): String = userId
private fun LiveSong.getSongTime(): Float = songTime
private fun LiveSong.getOtherData(): String? = speechP
/**
 * handleDataInfo matches on these aliases, which are the same types as UserEnter, UserExit and
 * UserMessage.
 */
private typealias UserEnterEvent = UserEnter
private typealias UserExitEvent = UserExit
private typealias UserMessageEvent = UserMessage
private fun UserEnter.getUserId(): Long = userId
private fun UserExit.getUserId(): Long = userId
private fun UserMessage.getUserId(): Long = userId
private fun UserMessage.getMessage(): String? = message

