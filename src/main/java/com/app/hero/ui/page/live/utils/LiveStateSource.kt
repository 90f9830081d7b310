/*
 * Contract for nullable observable room view state plus action dispatch.
 */
package com.app.hero.ui.page.live.utils

/** 作为最底层契约，只暴露两件事：states、dispatch  */
interface LiveStateSource {
    val states: kotlinx.coroutines.flow.StateFlow<SpecifySingViewState?>
    fun dispatch(action: LiveAction)
}
