package s3

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Posts a body to the backend and gives the reply's bytes. */
class HttpClient {
    private val client = OkHttpClient()

    /** The reply's bytes, or null when the backend answers with an error status. */
    fun post(url: String, body: ByteArray): ByteArray? =
        client.newCall(Request.Builder().url(url).post(body.toRequestBody()).build()).execute().use {
            if (it.isSuccessful) it.body?.bytes() else null
        }
}
