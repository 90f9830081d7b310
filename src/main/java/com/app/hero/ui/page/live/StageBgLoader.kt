/*
 * Chooses which stage background id to load for the current song and returns the first value of
 * the repository's background flow for that id. A Compere host with a positive host background id
 * gets the host background; every other case uses the room background.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.HostType
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import coroutine.CollectScope
import kotlinx.coroutines.flow.first
import logging.LiveLog

/**
 * 加载房间舞台背景
 */
internal suspend fun CollectScope.StageBgLoader(
    song: LiveCurrentSong,
    model: LiveViewModel
): RoomStageBackground {
    // Both ids are logged before the choice is made, so the log also shows the id that was not
    // used.
    LiveLog.log(
        "RoomStageBG: ${song.roomStageBg} hostStageBg: ${song.hostStageBg}"
    )
    return if (song.hostType == HostType.Compere) {
        // A host id of 0 or below counts as unset and falls back to the room id.
        if (song.hostStageBg > 0) {
            // first() suspends until the flow emits and throws if the flow completes without a
            // value.
            model.liveRepository.getStageBackground(song.hostStageBg).first()
        } else {
            model.liveRepository.getStageBackground(song.roomStageBg).first()
        }
    } else {
        model.liveRepository.getStageBackground(song.roomStageBg).first()
    }
}
