/*
 * Turns request parameters into bytes, optionally encrypted, and sends them with OkHttp. The reply
 * is decoded into a model with GSON, decrypted first when needed. Replies that the server marks as
 * failed, and HTTP errors, become ApiException.
 */
package com.app.hero.repository

import com.app.hero.model.ApiException
import com.app.hero.model.GSON
import com.app.hero.model.Result2
import com.mir.kcrypt.KCryptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import x1.QueryMap
import x1.RequestParams

/**
 * The app's client of its HTTP backend: a request goes out as a query or as a body (encrypted when
 * asked), and a reply is read as JSON, decrypted first when it comes encrypted.
 */
abstract class RemoteRepository {
    enum class EncryptionMode { NONE, ENCRYPTED }

    enum class Method { POST, SEND }

    val api = Api()

    fun serialize(params: RequestParams): ByteArray = params.encode().toByteArray()

    fun encrypt(body: ByteArray): ByteArray = KCryptor.encrypt(body)

    /**
     * Every URL maps to POST.
     */
    fun methodOf(url: String): Method = Method.POST

    fun <T> decode(body: ResponseBody, mode: EncryptionMode, type: Class<T>): T {
        // bytes() reads the whole body and closes it, so the body cannot be read again.
        var bytes = body.bytes()
        // Decrypts only when the mode asks for it and KCryptor recognizes the bytes, so a plain
        // reply passes through even in ENCRYPTED mode.
        if (mode == EncryptionMode.ENCRYPTED && KCryptor.isEncrypted(bytes)) {
            bytes = KCryptor.decrypt(bytes) ?: throw ApiException(-1, "undecryptable reply")
        }
        // The bytes are read as UTF-8; an empty reply, which GSON turns into null, raises code -1.
        return GSON.fromJson(String(bytes), type) ?: throw ApiException(-1, "empty reply")
    }

    /** A reply that the server marks as failed becomes its ApiException. */
    fun <T : Result2> unwrap(value: T): T =
        if (value.isSuccess) value else throw ApiException(value.code, value.message)

    fun <T> toResult(value: T): Result<T> = Result.success(value)

    class Api {
        private val client = OkHttpClient()

        fun query(url: String, params: QueryMap): ResponseBody =
            call(Request.Builder().url(url + "?" + params.encode()))

        fun post(url: String, body: ByteArray): ResponseBody =
            call(Request.Builder().url(url).post(body.toRequestBody()))

        fun send(url: String, body: ByteArray): ResponseBody =
            call(Request.Builder().url(url).put(body.toRequestBody()))

        fun postWithCode(url: String, body: ByteArray, code: Int, v3: Boolean): ResponseBody =
            call(Request.Builder().url(url).header("code", code.toString()).header("v3", v3.toString()).post(body.toRequestBody()))

        private fun call(request: Request.Builder): ResponseBody {
            // execute blocks until the reply arrives; on Android's main thread it throws.
            val response = client.newCall(request.build()).execute()
            // Any non-2xx status, such as 404, closes the response and throws with the HTTP status
            // code and reason.
            if (!response.isSuccessful) {
                response.close()
                throw ApiException(response.code, response.message)
            }
            return response.body!!
        }
    }
}
