package com.app.hero.ui.page.live.utils

import com.app.hero.model.ApiResponse
import com.app.hero.model.Track
import com.app.hero.repository.RemoteRepository
import fj.IoDispatcher
import i6.RoomRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import ld.c_2
import s3.ApiUrls
import s3.HeroUrlEnum
import x1.Logger
import x1.QueryMap
import z1.AppContext

/**
 * Loads a room member's profile and checks whether a user may begin singing. Each call sends one
 * encrypted request and turns every error into a failed Result.
 */
class RoomUserInfoRepo : RoomRepository() {
    /**
     * Server payload for one room member. Wire keys are single letters from c_2. Absent fields
     * take the defaults shown, so a missing level reads as 1, not 0.
     */
    class RemoteRoomUserInfo(
        @c_2("a") override val uid: Long = 0L,
        @c_2("b") override val userName: String = "",
        @c_2("c") override val userAvatar: String = "",
        @c_2("d") override val userLevel: Int = 1,
        @c_2("e") override val stageBgAnimId: Int = 0,
        @c_2("q") override val hostMicStageBgAnimId: Int = 0,
        @c_2("f") override val decorData: String? = null,
        @c_2("g") override val decorType: Int? = null,
        @c_2("h") override val carId: String? = null,
        @c_2("i") override val carUrl: String? = null,
        @c_2("j") private val platform: Int? = null,
        @c_2("k") private val version: String? = null,
        @c_2("l") val cacheVersion: Int = 0
    ) : ApiResponse(), Track {
        override fun getTitle(): String? {
            return null
        }

        override fun getLevel(): Int {
            return 0
        }

        override fun getSubtitle(): String? {
            return null
        }

        /**
         * Passes both getLevel(), which is always 0, and userLevel. They take separate slots, so
         * their order in this list matters. cacheVersion is not carried into RoomUser.
         */
        fun toDomain(): RoomUser {
            return RoomUser(
                uid,
                userName,
                userAvatar,
                getLevel(),
                userLevel,
                platform,
                version,
                getTitle2(),
                decorType,
                decorData,
                carUrl,
                getSubtitle(),
                carId,
                getTitle(),
                stageBgAnimId,
                hostMicStageBgAnimId
            )
        }

        /**
         * Compares all thirteen constructor fields, including the private ones and cacheVersion.
         * Keep this in step with hashCode.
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
         * Uses the same fields as equals. A null field adds 0.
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

        override fun toString(): String {
            return "RemoteRoomUserInfo(uid=$uid, userName=$userName, userAvatar=$userAvatar, userLevel=$userLevel, stageBgAnimId=$stageBgAnimId, hostMicStageBgAnimId=$hostMicStageBgAnimId, decorData=$decorData, decorType=$decorType, carId=$carId, carUrl=$carUrl, platform=$platform, version=$version, cacheVersion=$cacheVersion)"
        }
    }

    /**
     * Never throws a plain Exception. A network, decode or unwrap error is logged with the url and
     * returned as a failed Result.
     */
    suspend fun fetchRoomUserInfo(
        roomId: Int,
        userId: Long
    ): kotlin.Result<RemoteRoomUserInfo> {
        val url: String = ApiUrls.getOptimisedUrl(HeroUrlEnum.GET_KTV_ROOM_USER_BASE_INFO)
        // The server reads "a" as the user id and "b" as the room id.
        val query = QueryMap {
            add("a", userId)
            add("b", roomId)
        }
        // The flag true passed to the post flow encrypts the request body. This mode tells the
        // decoder how to read the reply. The two must agree.
        val encryption = RemoteRepository.EncryptionMode.ENCRYPTED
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
            // flowOf emits the query once, so first() receives the only response.
            toResult(response)
        } catch (e: Exception) {
            Logger.instance.error(e, "post $url")
            kotlin.Result.failure(e)
        }
    }

    suspend fun checkBeginSingSong(roomId: Int, userId: Long): kotlin.Result<ApiResponse> {
        val url: String = ApiUrls.getOptimisedUrl(HeroUrlEnum.CHECK_BEGIN_SING_SONG)
        val query = QueryMap {
            add("a", userId)
            add("b", roomId)
            // Unlike the profile fetch, this request also sends the app's request tag as "c".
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
        } catch (e: Exception) {
            Logger.instance.error(e, "post $url")
            kotlin.Result.failure(e)
        }
    }
}
