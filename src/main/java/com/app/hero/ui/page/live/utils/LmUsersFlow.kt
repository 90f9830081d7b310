/*
 * Emits LM users into the collector: a null song yields one empty list, otherwise all updates
 * liveDao observes for the song's timestamp.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.Track
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class LmUsersFlow(private val sdk: OkeLiveSdk) {
    suspend fun get(collector: FlowCollector<Any?>, song: LiveCurrentSong?) {
        collector.emitAll(if (song == null) flowOf(
            emptyList<Track>()
        ) else sdk.liveDao.observeLmUsers(song.timestamp)
        )
    }
}
