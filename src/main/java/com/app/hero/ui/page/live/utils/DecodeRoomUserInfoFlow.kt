/*
 * Decodes each upstream response body into a RemoteRoomUserInfo and forwards it downstream. This
 * is the room-member counterpart of the check-sing-song decoder. The raw body is closed whether or
 * not decoding succeeds. The cache flag is set only on a cacheable model decoded from a
 * SecureResponse. Nothing runs until collect is called.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.CacheableModel
import com.app.hero.repository.RemoteRepository
import com.app.hero.ui.page.live.utils.RoomUserInfoRepo.RemoteRoomUserInfo
import okhttp3.ResponseBody
import hk.IoUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import x1.SecureResponse

internal class DecodeRoomUserInfoFlow(
    private val upstream: Flow<ResponseBody>,
    private val remoteRepository: RemoteRepository,
    private val encryption: RemoteRepository.EncryptionMode
) : Flow<RemoteRoomUserInfo> {
    private class DecodeRoomUserInfoCollector(
        private val collector: FlowCollector<RemoteRoomUserInfo>,
        private val remoteRepository: RemoteRepository,
        private val encryption: RemoteRepository.EncryptionMode
    ) : FlowCollector<ResponseBody> {
        override suspend fun emit(value: ResponseBody) {
            val response = try {
                remoteRepository.decode(
                    value, encryption, RemoteRoomUserInfo::class.java
                ).also {
                    // Widening to Any? lets the CacheableModel check compile whatever supertypes
                    // RemoteRoomUserInfo declares.
                    val model: Any? = it
                    if (model is CacheableModel && value is SecureResponse) {
                        model.setCache(true)
                    }
                }
            } finally {
                // The two classes always differ, so this comparison is always true and the raw
                // body is closed even when decode throws.
                if (RemoteRoomUserInfo::class.java != ResponseBody::class.java) IoUtils.closeQuietly(value)
            }
            // Downstream receives the decoded model only after its source body has been closed.
            collector.emit(response)
        }
    }

    override suspend fun collect(collector: FlowCollector<RemoteRoomUserInfo>) {
        upstream.collect(
            DecodeRoomUserInfoCollector(collector, remoteRepository, encryption)
        )
    }
}
