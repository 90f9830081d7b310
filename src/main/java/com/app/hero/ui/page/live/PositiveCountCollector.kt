/*
 * Wraps a Boolean collector and forwards true only when a received number's integer value is above
 * zero.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.FlowCollector

class PositiveCountCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Number> {
    override suspend fun emit(value: Number) {
        // toInt truncates first, so 0.7 becomes 0 and emits false.
        collector.emit(value.toInt() > 0)
    }
}
