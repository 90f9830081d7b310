/*
 * Judges from a JSON body whether to retry. An "o" of 500 or more says yes, a missing "o" reads as
 * 0 and says no, and non-JSON text makes JSONObject throw. instance() returns one shared policy.
 */
package api

import org.json.JSONObject

/**
 * Decides how a response that reports an error surfaces: as the model's own error, which callers
 * may retry, or as an ApiException carrying errorCode.
 */
class ErrorPolicy private constructor() {
    /** The message of the errors that are not retried. */
    val errorCode = "request_failed"

    /** A server error (code "o" of 500 and up) is temporary, so the request may be retried. */
    fun shouldRetry(url: String, json: String): Boolean = JSONObject(json).optInt("o") >= 500

    companion object {
        private val INSTANCE = ErrorPolicy()

        fun instance(): ErrorPolicy = INSTANCE
    }
}
