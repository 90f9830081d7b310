/*
 * Wraps backend posts for the room screens. Most calls go through call, which returns a cold flow.
 * liveConfig and saveRoomEnterHistory are suspend functions run on the IO dispatcher.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ApiException
import com.app.hero.model.ApiResponse
import com.app.hero.model.GSON
import com.app.hero.model.LiveSetting
import com.app.hero.model.Result2
import inject.HttpServiceHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import network.HttpService

/** The live room's calls to the backend, through the app's HttpService. */
class LiveRepository : HttpServiceHolder {
    override lateinit var httpService: HttpService

    /**
     * Each collection posts again and parses the reply into T with the app's Gson. When T is a
     * Result2 that reports failure, it throws ApiException with the reply's code and message;
     * other types are emitted unchecked. The post runs on the IO dispatcher through flowOn.
     */
    private inline fun <reified T> call(path: String, vararg params: Pair<String, Any?>): Flow<T> = flow {
        val value = GSON.fromJson(httpService.post(path, *params), T::class.java)
        if (value is Result2 && !value.isSuccess) throw ApiException(value.code, value.message)
        emit(value)
    }.flowOn(Dispatchers.IO)

    fun roomInfo(roomId: Int, userId: Long): Flow<RoomInfo> = call("room/info", "a" to roomId, "b" to userId)

    fun agreePolicy(userId: Long, policyType: Int): Flow<ApiResponse> =
        call("room/policy", "a" to userId, "b" to policyType)

    /**
     * Parsed straight into a map with no success check.
     */
    suspend fun liveConfig(): Map<String, String> = withContext(Dispatchers.IO) {
        GSON.fromJson<Map<String, String>>(httpService.post("live/config"), Map::class.java)
    }

    fun roomSession(userId: Long): Flow<LiveSetting> = call("room/session", "a" to userId)

    fun levels(userId: Long, force: Boolean): Flow<LevelCfg> = call("room/levels", "a" to userId, "f" to force)

    fun roomDetail(roomId: Int, userId: Long): Flow<RoomInfo> = call("room/detail", "a" to roomId, "b" to userId)

    fun roomExtras(userId: Long, roomId: Int): Flow<EnterRoomResult> = call("room/extras", "a" to userId, "b" to roomId)

    /**
     * Failures, including a reply that isn't a success, come back inside the Result rather than
     * being thrown.
     */
    suspend fun saveRoomEnterHistory(roomId: Int, roomType: Int): Result<ApiResponse> = runCatching {
        withContext(Dispatchers.IO) {
            GSON.fromJson(httpService.post("room/history", "a" to roomId, "b" to roomType), ApiResponse::class.java)
                .also { if (!it.isSuccess) throw ApiException(it.code, it.message) }
        }
    }

    fun getStageBackground(id: Int): Flow<RoomStageBackground> = call("room/stage", "a" to id)
}
