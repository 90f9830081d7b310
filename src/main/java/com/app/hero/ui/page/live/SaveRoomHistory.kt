/*
 * Waits, then records the current room entry through the repository, and logs any failure in the
 * returned result instead of throwing it.
 */
package com.app.hero.ui.page.live

import coroutine.CollectScope
import coroutine.delay
import logging.LiveLog

/**
 * 保存房间进入历史
 */
internal suspend fun CollectScope.SaveRoomHistory(backoff: Int, model: LiveViewModel) {
    // backoff is scaled by 1000L, so a backoff of 3 gives delay(3000), and the product is computed
    // as a Long.
    delay(backoff * 1000L)
    val exception = model.liveRepository.saveRoomEnterHistory(model.roomId, model.roomType).exceptionOrNull()
    // A successful save logs nothing.
    if (exception != null) {
        LiveLog.d(exception, "saveRoomEnterHistory")
    }
}
