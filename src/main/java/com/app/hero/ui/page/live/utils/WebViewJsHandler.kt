/*
 * Bridges JavaScript calls from a WebView to an AiChallengeManager. handleJSCall URL-decodes the
 * body, fetches the manager instance, and then, on the main dispatcher, parses the body as JSON.
 * It routes on the "method" field to a manager call or to one of the manager's optional callbacks.
 * HTTP requests get a ResponseCallback that wraps the reply in JSON and sends it back through the
 * manager's sendMessage. Errors raised during dispatch are logged and not rethrown.
 */
package com.app.hero.ui.page.live.utils

import android.webkit.JavascriptInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.LiveLog
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class WebViewJsHandler {

    /**
     * 接收WebView的JS调用，解码后在协程中分发
     */
    @JavascriptInterface
    @Throws(UnsupportedEncodingException::class)
    fun handleJSCall(body: String) {
        // A malformed %-escape throws IllegalArgumentException here, outside any try block, so it
        // reaches the bridge caller; '+' decodes to a space.
        val bodyMsg = URLDecoder.decode(body, "UTF-8")
        val manager = AiChallengeManager.getInstance()
        // Without a manager instance the message is dropped after logging.
        if (manager == null) {
            LiveLog.logger.i("WebViewJSHandler AIQAManager实例未初始化")
            return
        }

        // Each call creates its own scope on Dispatchers.Main, so dispatch runs on the main thread
        // rather than on the WebView bridge thread that invokes handleJSCall.
        CoroutineScope(Dispatchers.Main).launch {
            // Inside apply, this is manager, passed as the second argument.
            manager.apply { dispatchMessage(bodyMsg, this) }
        }
    }

    /**
     * 调试专用接口，当前为空实现
     */
    @JavascriptInterface
    fun debugLogToConsole(msg: String) {
    }

    /**
     * 分发JS回调消息
     */
    private fun dispatchMessage(bodyMsg: String, aiManager: AiChallengeManager) {
        // 解析WebView发送的消息
        var data: String
        var isEncrypt: Boolean
        var needCallBack: Boolean

        var method = ""
        try {
            // Text that is not a JSON object throws JSONException, which the catch below logs.
            val jsonObject = JSONObject(bodyMsg)
            // A missing key yields "", which matches no case and is logged as unknown.
            method = jsonObject.optString("method", "")

            // Each case matches the text of an InformType value's toString(), so the JS side must
            // send exactly that text.
            when (method) {
                InformType.INFORM_APP_LOADWEB_FINISH.toString() -> {
                    // 处理web加载完成的回调
                    aiManager.sendLoadFinish()
                }

                // Missing fields default to "" or false; the ResponseCallback later returns the
                // reply to the page.
                InformType.INFORM_APP_HTTP_REQUEST.toString() -> {
                    val url = jsonObject.optString("url", "")
                    data = jsonObject.optString("data", "")
                    isEncrypt = jsonObject.optBoolean("isEncrypt", false)
                    needCallBack = jsonObject.optBoolean("needCallBack", false)
                    aiManager.postRequest(
                        url,
                        data,
                        isEncrypt,
                        needCallBack,
                        ResponseCallback(aiManager)
                    )
                }

                InformType.INFORM_APP_DOWN_MIC.toString() -> {
                    // Callbacks are invoked only if set; a null callback makes the message a
                    // no-op.
                    aiManager.getReadyCallback()?.invoke()
                }

                InformType.INFORM_APP_SEND_MESSAGE.toString() -> {
                    val msg = jsonObject.optString("data", "")
                    val userIds = jsonObject.optString("userIds", "0")
                    // A missing or "0" userIds field gives an empty list. Otherwise entries that
                    // aren't integers are dropped, so "12,abc, 7" becomes [12], since " 7" with
                    // its space fails toIntOrNull.
                    if (userIds == "0") {
                        aiManager.getResultCallback()?.invoke(msg, mutableListOf())
                    } else {
                        val userIdList = userIds.split(",").mapNotNull { it.toIntOrNull() }
                        aiManager.getResultCallback()?.invoke(msg, userIdList.toMutableList())
                    }
                }

                InformType.INFORM_APP_INPUT_TEXT.toString() -> {
                    val text = jsonObject.optString("data", "")
                    aiManager.getMessageCallback()?.invoke(text)
                }

                InformType.INFORM_APP_CANCEL_INPUTTEXT.toString() -> {
                    aiManager.getCompleteCallback()?.invoke()
                }
                InformType.INFORM_APP_START_SPEECH.toString() -> {
                    aiManager.startSpeech()
                }
                InformType.INFORM_APP_STOP_SPEECH.toString() -> {
                    aiManager.stopSpeech()
                }
                InformType.INFORM_APP_GET_USERINFO.toString() -> {
                    val userIds = jsonObject.optString("userId", "0")
                    // A missing key gives 0L; non-numeric text throws NumberFormatException,
                    // caught below.
                    aiManager.requestUserInfo(userIds.toLong())
                }
                InformType.INFORM_APP_SHOW_USER_PANEL.toString() -> {
                    val userIds = jsonObject.optString("userId", "0")
                    // The userId string is passed on unparsed.
                    aiManager.getErrorCallback()?.invoke(userIds)
                }
                InformType.INFORM_APP_GET_MIC_VOLUME.toString() -> {
                    aiManager.sendMicVolume()
                }
                InformType.INFORM_APP_SET_MIC_VOLUME.toString() -> {
                    // The whole JSON object is handed over, so the manager reads its own fields.
                    aiManager.handleSetRecordVolume(jsonObject)
                }
                InformType.INFORM_APP_SET_ACCOMP_VOLUME.toString() -> {
                    aiManager.handleSetAccompanyVolume(jsonObject)
                }
                InformType.INFORM_APP_GET_ACCOMP_VOLUME.toString() -> {
                    aiManager.sendAccompanyVolume()
                }
                InformType.INFORM_APP_SET_SYSTEM_VOLUME.toString() -> {
                    aiManager.handleSetSystemVolume(jsonObject)
                }
                InformType.INFORM_APP_GET_SYSTEM_VOLUME.toString() -> {
                    aiManager.sendSystemVolume()
                }
                InformType.INFORM_APP_CHECK_HEADSET_INSERTED.toString() -> {
                    aiManager.sendHeadsetState()
                }

                else -> {
                    LiveLog.logger.i("WebViewJSHandler 未知的方法: $method")
                }
            }

        } catch (e: Exception) {
            // Any exception from parsing or from the manager calls is logged at debug level and
            // swallowed.
            LiveLog.logger.d(e, "WebViewJSHandler 处理JSON数据时出错")
        }
    }

    /**
     * HTTP请求的响应回调，将结果回传给JS
     */
    private class ResponseCallback(private val aiManager: AiChallengeManager) :
        (String, String) -> Unit {
        /**
         * Implementing the function type lets an instance be passed where a (String, String) ->
         * Unit is expected.
         */
        override fun invoke(url: String, data: String) {
            sendResponse(url, data)
        }

        fun sendResponse(url: String, data: String) {
            // 构建返回到JS的JSON
            val responseJson = JSONObject()
            responseJson.put("method", AppInfoType.INFO_APP_HTTP_RESPONSE.toString())
            responseJson.put("url", url)
            // data must be JSON object text; otherwise JSONObject throws and nothing is sent.
            responseJson.put("data", JSONObject(data))

            val jsonString = responseJson.toString()

            // Sends text shaped as {"method":…,"url":…,"data":{…}}.
            aiManager.sendMessage(jsonString)
        }
    }
}
