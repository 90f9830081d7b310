/*
 * As an IOException subclass it is also caught by IOException handlers; code() gives the status.
 */
package http

import java.io.IOException

/**
 * An HTTP response with a failure status.
 */
class HttpError(private val code: Int, message: String) : IOException(message) {
    fun code(): Int = code
}
