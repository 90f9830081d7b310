/*
 * Forwards only the size of each emitted list to the wrapped collector.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.FlowCollector

internal class ListSizeCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<List<*>> {
    override suspend fun emit(value: List<*>) {
        collector.emit(value.size)
    }
}
