/*
 * Turns a flow of numbers into a Boolean flow by collecting the source through
 * PositiveCountCollector, one Boolean per number.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PositiveCountFlow(private val flow: Flow<Number>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call starts a new collection of the wrapped flow.
        flow.collect(PositiveCountCollector(collector))
    }
}
