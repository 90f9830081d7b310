/*
 * Wraps sdk.stopSing as a no-argument function for callback use.
 */
package com.app.hero.ui.page.live.utils

internal class StopSingFunction(
    private val sdk: OkeLiveSdk
) : Function0<Unit> {
    override fun invoke() {
        sdk.stopSing()
    }
}
