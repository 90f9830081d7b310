/*
 * Pins how throwables map to ApiException codes and messages, how Result2 and ApiResponse report
 * success, and how processResult turns a model's error code into a failure. The tests rely on the
 * model package's extensions toApiException, getErrorCode, throwIfFailed and processResult.
 */
package com.app.hero.model

import com.google.gson.annotations.SerializedName
import http.HttpError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ConnectException
import java.net.SocketTimeoutException

class ErrorsAndResultsTest {
    /**
     * The code is read from the JSON key o.
     */
    class Reply(@SerializedName("o") override val code: Int, override val message: String) : ErrorAwareModel()

    private fun Throwable.codeAndMessage() = toApiException().let { it.code to it.message }

    @Test
    fun throwablesBecomeApiErrors() {
        // Connection failures give 4003 and timeouts 4001, each with the exception's simple class
        // name as message. An HttpError keeps its status, here 404.
        assertEquals(4003 to "ConnectException", ConnectException().codeAndMessage())
        assertEquals(4001 to "SocketTimeoutException", SocketTimeoutException().codeAndMessage())
        assertEquals(404 to "HttpException", HttpError(404, "not found").codeAndMessage())
        assertEquals(7 to "closed", LiveException(7, "closed").codeAndMessage())
        // Any other throwable gets 4005 and keeps its own message.
        assertEquals(4005 to "boom", IllegalStateException("boom").codeAndMessage())
        val api = ApiException(1, "x")
        // An ApiException is returned as is, not wrapped.
        assertSame(api, api.toApiException())
        assertEquals(1, api.getErrorCode())
        // A throwable that isn't an ApiException has no error code.
        assertNull(RuntimeException().getErrorCode())
    }

    @Test
    fun resultsTellSuccessAndFailure() {
        assertNull(Result2.success("ok").toThrowable())
        val failure = Result2.failure(12, "bad")
        assertTrue(failure.isFailure)
        val error = assertThrows(ApiException::class.java) { failure.throwIfFailed() }
        assertEquals(12 to "bad", error.code to error.message)
        assertTrue(ApiResponse().isSuccess)
        assertTrue(ApiResponse().isValid)
        // A Reply with code 0 and an empty message is not valid, though a bare ApiResponse is.
        assertFalse(Reply(0, "").isValid)
    }

    @Test
    fun processResultFailsModelsThatReportErrors() {
        // A Reply with code 0 passes through processResult as a success.
        assertEquals(Reply(0, "").code, Result.success(Reply(0, "")).processResult("u").getOrThrow().code)
        val retried = Result.success(Reply(503, "busy")).processResult("u").exceptionOrNull() as ApiException
        assertEquals(503 to "busy", retried.code to retried.message)
        // For code 400 the server's message is replaced by request_failed, while for 503 it was
        // kept.
        val hidden = Result.success(Reply(400, "secret")).processResult("u").exceptionOrNull() as ApiException
        assertEquals(400 to "request_failed", hidden.code to hidden.message)
        val failed = Result.failure<Reply>(ConnectException())
        // A Result that has already failed comes back as an equal Result.
        assertEquals(failed, failed.processResult("u"))
    }
}
