/*
 * Coroutine exception handler for the SDK: it logs every uncaught exception, and passes
 * non-cancellation failures on to ErrorEmitter.
 */
package com.app.hero.ui.page.live.utils

import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import logging.LiveLog

internal class SdkExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val sdk: OkeLiveSdk,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable,
    ) {
        LiveLog.error(exception)
        // Cancellation is only logged, so a cancelled job is not reported as an error.
        if (exception !is CancellationException) {
            // A new coroutine is needed because emit suspends and handleException does not.
            sdk.scope.launch { ErrorEmitter(sdk = sdk, error = exception).emit() }
        }
    }
}
