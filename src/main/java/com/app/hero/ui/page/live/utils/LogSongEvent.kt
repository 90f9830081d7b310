package com.app.hero.ui.page.live.utils

import analytics.EventBuilder
import analytics.EventNames
import analytics.param
import com.app.hero.model.getSafeCode

internal class LogSongEvent(
    private val sdk: OkeLiveSdk,
    private val song: RoomSong
) : (EventBuilder) -> Unit {
    /**
     * Tags the event with the current room id and the song code from getSafeCode.
     */
    override fun invoke(logEvent: EventBuilder) {
        logEvent.param(EventNames.Param.ROOM_ID, sdk.roomId)
        logEvent.param(EventNames.Param.SONG_ID, song.getSafeCode())
    }
}
