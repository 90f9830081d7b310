package com.app.hero.ui.page.live.utils

/**
 * Exposes a count as a flow, alongside a map keyed by Int.
 */
interface RoomSongStats {
    val countFlow: kotlinx.coroutines.flow.g_2<Int>

    val countMap: v0.v0_2<Int, w1.g_2>
}
