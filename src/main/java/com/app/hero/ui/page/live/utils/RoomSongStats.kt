/*
 * Declares a Flow of Int counts and a paging source of StatsValue keyed by Int.
 */
package com.app.hero.ui.page.live.utils

interface RoomSongStats {
    val countFlow: kotlinx.coroutines.flow.Flow<Int>

    val countMap: androidx.paging.PagingSource<Int, entity.StatsValue>
}
