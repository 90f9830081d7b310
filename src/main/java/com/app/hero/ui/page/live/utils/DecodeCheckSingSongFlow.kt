/*
 * Decodes each raw response body from the upstream flow into an ApiResponse using the given
 * encryption mode and passes the result downstream. If the model is cacheable and the body was a
 * SecureResponse, it is marked as cached first. collect wraps the downstream collector in a
 * private collector, so nothing is decoded until collection starts, and each upstream body is
 * decoded once, in the collecting coroutine.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.ApiResponse
import com.app.hero.model.CacheableModel
import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import hk.IoUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import x1.SecureResponse

internal class DecodeCheckSingSongFlow(
    private val upstream: Flow<ResponseBody>,
    private val remoteRepository: RemoteRepository,
    private val encryption: RemoteRepository.EncryptionMode
) : Flow<ApiResponse> {
    private class DecodeCheckSingSongCollector(
        private val collector: FlowCollector<ApiResponse>,
        private val remoteRepository: RemoteRepository,
        private val encryption: RemoteRepository.EncryptionMode
    ) : FlowCollector<ResponseBody> {
        override suspend fun emit(value: ResponseBody) {
            val response = try {
                remoteRepository.decode(
                    value, encryption, ApiResponse::class.java
                ).also {
                    // The cache flag is set only when both checks hold. Any other decoded model is
                    // emitted exactly as decode returned it.
                    if (it is CacheableModel && value is SecureResponse) {
                        it.setCache(true)
                    }
                }
            } finally {
                // Runs whether or not decode throws. The target class differs from ResponseBody, so the
                // raw response is always closed and never passed on.
                if (ApiResponse::class.java != ResponseBody::class.java) IoUtils.closeQuietly(value)
            }
            // The emit comes after the finally block, so the body is already closed when
            // downstream code runs. If decode throws, this line is skipped and the exception
            // reaches whoever collects this flow.
            collector.emit(response)
        }
    }

    override suspend fun collect(collector: FlowCollector<ApiResponse>) {
        upstream.collect(
            DecodeCheckSingSongCollector(collector, remoteRepository, encryption)
        )
    }
}
