/*
 * Sends one request for each RequestParams the upstream emits and passes the raw ResponseBody
 * downstream, for use in the room-member chain. A QueryMap becomes a plain query only when
 * encryption is off. Otherwise the params are serialized, optionally encrypted, and posted, sent,
 * or posted with a code. Collection is lazy: no request is made until collect is called.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.repository.RemoteRepository
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import x1.QueryMap
import x1.RequestParams

internal class PostRoomUserInfoFlow(
    private val upstream: Flow<RequestParams>,
    private val encrypted: Boolean,
    private val remoteRepository: RemoteRepository,
    private val url: String,
    private val code: Int?,
    private val v3: Boolean?
) : Flow<ResponseBody> {
    private class PostRoomUserInfoCollector(
        private val collector: FlowCollector<ResponseBody>,
        private val encrypted: Boolean,
        private val remoteRepository: RemoteRepository,
        private val url: String,
        private val code: Int?,
        private val v3: Boolean?
    ) : FlowCollector<RequestParams> {
        override suspend fun emit(value: RequestParams) {
            // When encryption is on, the QueryMap shortcut is never taken, even for query-shaped
            // params.
            val result = if (!encrypted && value is QueryMap) {
                remoteRepository.api.query(url, value)
            } else {
                var requestBody = remoteRepository.serialize(value)
                if (encrypted) {
                    requestBody = remoteRepository.encrypt(requestBody)
                }
                // A non-null code always wins over the url's method. v3 == true treats a null v3
                // as false.
                when (code) {
                    null -> when (remoteRepository.methodOf(url)) {
                        RemoteRepository.Method.POST -> remoteRepository.api.post(url, requestBody)

                        else -> remoteRepository.api.send(url, requestBody)
                    }

                    else -> remoteRepository.api.postWithCode(url, requestBody, code, v3 == true)
                }
            }
            // Any exception thrown by the api calls propagates from here to the collector; nothing
            // is caught in this stage.
            collector.emit(result)
        }
    }

    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        upstream.collect(
            PostRoomUserInfoCollector(
                collector,
                encrypted,
                remoteRepository,
                url,
                code,
                v3
            )
        )
    }
}
