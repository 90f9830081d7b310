/*
 * Fetches a room member's profile and checks whether a user may begin singing. Each request chains
 * a post flow, a decode flow and an unwrap flow over a single QueryMap and runs them on the IO
 * dispatcher. The first emitted value is converted by toResult. Any exception other than
 * cancellation is logged with the url and returned as a failed Result. RemoteRoomUserInfo is the
 * decoded member payload; it exposes its values through Track and converts to RoomUser.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.ApiResponse
import com.app.hero.model.Track
import com.app.hero.repository.RemoteRepository
import fj.IoDispatcher
import i6.RoomRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import com.google.gson.annotations.SerializedName
import api.ApiEndpoint
import api.ApiUrls
import common.Logger
import x1.QueryMap
import z1.AppContext

/**
 * Every flow stage receives this object as its RemoteRepository, so the inherited RoomRepository
 * supplies the api, serialize, encrypt, decode and unwrap calls.
 */
class RoomUserInfoRepo : RoomRepository() {
    /**
     * Server payload for one room member. Wire keys are single letters from SerializedName. Absent fields
     * take the defaults shown, so a missing level reads as 1, not 0.
     */
    class RemoteRoomUserInfo(
        @SerializedName("a") override val uid: Long = 0L,
        @SerializedName("b") override val userName: String = "",
        @SerializedName("c") override val userAvatar: String = "",
        @SerializedName("d") val userLevel: Int = 1,
        @SerializedName("e") val stageBgAnimId: Int = 0,
        @SerializedName("q") val hostMicStageBgAnimId: Int = 0,
        @SerializedName("f") val decorData: String? = null,
        @SerializedName("g") val decorType: Int? = null,
        @SerializedName("h") val carId: String? = null,
        @SerializedName("i") val carUrl: String? = null,
        @SerializedName("j") private val platform: Int? = null,
        @SerializedName("k") private val version: String? = null,
        @SerializedName("l") val cacheVersion: Int = 0
    ) : ApiResponse(), Track {
        /**
         * level is fixed at 0 whatever the payload contains. The server's level is kept in
         * userLevel and exposed through count.
         */
        override val level: Int
            get() = 0

        // The Track fields carry the level, decoration and stage values as RoomUser maps them.
        override val userId: String get() = uid.toString()
        /**
         * Example: a payload with d=5, e=3 and q=8 reads count 5, index 3 and total 8.
         */
        override val count: Int get() = userLevel
        override val title2: String? get() = null
        override val description2: String? get() = decorData
        override val status: Int? get() = decorType
        override val index: Int get() = stageBgAnimId
        override val total: Int get() = hostMicStageBgAnimId

        /**
         * Passes both level, which is always 0, and userLevel. They take separate slots, so
         * their order in this list matters. cacheVersion is not carried into RoomUser.
         */
        fun toDomain(): RoomUser {
            return RoomUser(
                uid,
                userName,
                userAvatar,
                level,
                userLevel,
                platform,
                version,
                title2,
                decorType,
                decorData,
                carUrl,
                subtitle,
                carId,
                title,
                stageBgAnimId,
                hostMicStageBgAnimId
            )
        }

        /**
         * Compares all thirteen constructor values, cacheVersion included. Two payloads that
         * differ only in cache version are therefore not equal. This matches the fields that
         * hashCode mixes in.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RemoteRoomUserInfo) return false

            if (uid != other.uid) return false
            if (userName != other.userName) return false
            if (userAvatar != other.userAvatar) return false
            if (userLevel != other.userLevel) return false
            if (stageBgAnimId != other.stageBgAnimId) return false
            if (hostMicStageBgAnimId != other.hostMicStageBgAnimId) return false
            if (decorData != other.decorData) return false
            if (decorType != other.decorType) return false
            if (carId != other.carId) return false
            if (carUrl != other.carUrl) return false
            if (platform != other.platform) return false
            if (version != other.version) return false
            if (cacheVersion != other.cacheVersion) return false

            return true
        }

        /**
         * Folds the same thirteen fields with a multiplier of 31. A null field contributes 0, the
         * same as a value whose hash is 0.
         */
        override fun hashCode(): Int {
            var result = uid.hashCode()
            result = 31 * result + userName.hashCode()
            result = 31 * result + userAvatar.hashCode()
            result = 31 * result + userLevel
            result = 31 * result + stageBgAnimId
            result = 31 * result + hostMicStageBgAnimId
            result = 31 * result + (decorData?.hashCode() ?: 0)
            result = 31 * result + (decorType?.hashCode() ?: 0)
            result = 31 * result + (carId?.hashCode() ?: 0)
            result = 31 * result + (carUrl?.hashCode() ?: 0)
            result = 31 * result + (platform ?: 0)
            result = 31 * result + (version?.hashCode() ?: 0)
            result = 31 * result + cacheVersion
            return result
        }

        /**
         * Prints every field, including the private platform and version.
         */
        override fun toString(): String {
            return "RemoteRoomUserInfo(uid=$uid, userName=$userName, userAvatar=$userAvatar, userLevel=$userLevel, stageBgAnimId=$stageBgAnimId, hostMicStageBgAnimId=$hostMicStageBgAnimId, decorData=$decorData, decorType=$decorType, carId=$carId, carUrl=$carUrl, platform=$platform, version=$version, cacheVersion=$cacheVersion)"
        }
    }

    /**
     * Failures in any stage, including decode and unwrap, come back as Result.failure rather than
     * as a thrown exception.
     */
    suspend fun fetchRoomUserInfo(
        roomId: Int,
        userId: Long
    ): kotlin.Result<RemoteRoomUserInfo> {
        val url: String = ApiUrls.getUrl(ApiEndpoint.GET_KTV_ROOM_USER_BASE_INFO)
        // userId goes under key a and roomId under key b.
        val query = QueryMap {
            add("a", userId)
            add("b", roomId)
        }
        // The decode stage receives ENCRYPTED, which matches the encrypted=true flag given to the
        // post stage.
        val encryption = RemoteRepository.EncryptionMode.ENCRYPTED
        // flowOf(query) emits once, so the chain sends exactly one request. first() returns its
        // unwrapped result, and flowOn moves the post, decode and unwrap work onto the IO
        // dispatcher.
        return try {
            // Sends the encrypted request, decodes and unwraps the body on the IO dispatcher.
            val response = UnwrapRoomUserInfoFlow(
                DecodeRoomUserInfoFlow(
                    PostRoomUserInfoFlow(flowOf(query), true, this, url, null, null),
                    this,
                    encryption
                ),
                this
            ).flowOn(IoDispatcher.get()).first()
            toResult(response)
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Cancellation is rethrown before the generic Exception catch, so a cancelled caller
            // is not turned into a failed Result.
            throw e
        } catch (e: Exception) {
            // The url is logged as context before the same exception is wrapped in the failure.
            Logger.instance.error(e, "post $url")
            kotlin.Result.failure(e)
        }
    }

    /**
     * Uses the same pipeline as fetchRoomUserInfo, but is typed to a plain ApiResponse and adds
     * one extra query entry.
     */
    suspend fun checkBeginSingSong(roomId: Int, userId: Long): kotlin.Result<ApiResponse> {
        val url: String = ApiUrls.getUrl(ApiEndpoint.CHECK_BEGIN_SING_SONG)
        val query = QueryMap {
            add("a", userId)
            add("b", roomId)
            // c carries the request tag from AppContext, the only query value not supplied by the
            // caller.
            add("c", AppContext.instance.requestTag())
        }
        val encryption = RemoteRepository.EncryptionMode.ENCRYPTED
        return try {
            // Sends the encrypted request, decodes and unwraps the body on the IO dispatcher.
            val response = UnwrapCheckSingSongFlow(
                DecodeCheckSingSongFlow(
                    PostCheckSingSongFlow(flowOf(query), true, this, url, null, null),
                    this,
                    encryption
                ),
                this
            ).flowOn(IoDispatcher.get()).first()
            toResult(response)
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            // Only the url is logged; roomId and userId do not appear in the log message.
            Logger.instance.error(e, "post $url")
            kotlin.Result.failure(e)
        }
    }
}
