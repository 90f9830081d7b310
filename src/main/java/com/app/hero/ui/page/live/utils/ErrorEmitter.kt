package com.app.hero.ui.page.live.utils

/**
 * Emits the held error to the SDK's error flow.
 */
class ErrorEmitter(
    private val sdk: OkeLiveSdk,
    private val error: Throwable
) {
    suspend fun emit() {
        sdk.errorEvents.emit(error)
    }
}
