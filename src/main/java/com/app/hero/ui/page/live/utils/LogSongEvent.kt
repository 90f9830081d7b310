/*
 * Serves as an analytics event-builder callback, filling the event with the SDK's current room id
 * and the song's code.
 */
package com.app.hero.ui.page.live.utils

import analytics.Analytics
import analytics.EventBuilder


import com.app.hero.model.getSafeCode

internal class LogSongEvent(
    private val sdk: OkeLiveSdk,
    private val song: RoomSong
) : (EventBuilder) -> Unit {
    override fun invoke(logEvent: EventBuilder) {
        logEvent.param(Analytics.Param.ROOM_ID, sdk.roomId)
        logEvent.param(Analytics.Param.SONG_ID, song.getSafeCode())
    }
}
