/*
 * Unwraps the LiveInfo held in a RoomState, and gives LevelItem a second name.
 */
package com.app.hero.ui.page.live

import s6.RoomState

/** The room's info as the older screens keep it. */
object LiveRoomConverter {
    fun toRoomInfo(state: RoomState): LiveInfo = state.info
}

/** A room level, as the older screens name it. */
typealias LevelConfig = LevelItem
