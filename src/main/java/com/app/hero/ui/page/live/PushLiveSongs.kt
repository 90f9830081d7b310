/*
 * Stores a live song in the view model's song state, then dispatches one payment action for each
 * payable entry, spaced by delay(200).
 */
package com.app.hero.ui.page.live

import com.app.hero.model.SongItem
import com.app.hero.model.SongLive
import coroutine.CollectScope
import coroutine.delay

internal suspend fun CollectScope.PushLiveSongs(item: SongItem?, model: LiveViewModel) {
    // A null item or one that is not a SongLive ends the call without touching state.
    val liveSong = item as? SongLive ?: return
    model.liveSongState.setSong(liveSong)
    for (x in liveSong.payable) {
        // The delay comes before each dispatch, so three payable entries mean three delays in
        // total.
        delay(200)
        model.dispatch(RoomAction.Payment(x))
    }
}
