/*
 * Implements the room-background repository with two backend posts, each wrapped in a cold flow
 * that runs on the IO dispatcher and is parsed with the shared Gson. httpService is lateinit, set
 * through HttpServiceHolder, and must be set before either flow is collected, or collection throws
 * UninitializedPropertyAccessException. Also offers a factory and a fixed view-model class name.
 */
package decorate

import com.app.hero.model.ApiException
import com.app.hero.model.ApiResponse
import com.app.hero.model.GSON
import inject.HttpServiceHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import network.HttpService
import repository.BackgroundData
import repository.BackgroundRepository

/** The decoration screens' backend calls: the room backgrounds, through the app's HttpService. */
class DecorateDependency : BackgroundRepository, HttpServiceHolder {
    override lateinit var httpService: HttpService

    override fun observeDecorate(roomId: Int, userId: Long): Flow<BackgroundData> = flow {
        // Each collection posts again and emits one parsed BackgroundData; a failed post or parse
        // ends the flow with that exception.
        emit(GSON.fromJson(httpService.post("room/backgrounds", "a" to roomId, "b" to userId), BackgroundData::class.java))
    }.flowOn(Dispatchers.IO)

    /** A room the backend refuses (not open) fails with its message. */
    override fun setBackground(roomId: Int, userId: Long, url: String): Flow<Any> = flow {
        val answer = GSON.fromJson(httpService.post("room/background", "a" to roomId, "b" to userId, "c" to url), ApiResponse::class.java)
        // Nothing is emitted on failure; collectors get the ApiException carrying the backend's
        // code.
        if (!answer.isSuccess) throw ApiException(answer.code, answer.message)
        emit(answer)
    }.flowOn(Dispatchers.IO)
}

object DecorateDependencyProvider {
    @JvmStatic
    fun create() = DecorateDependency()
}

object DecorateNameProvider {
    @JvmStatic
    fun getName() = "com.app.hero.ui.page.live.decorate.DecorateViewModel"
}
