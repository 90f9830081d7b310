package com.app.hero.model

import com.app.hero.ui.page.live.utils.LiveRoomApi

/** Whether the room may show the user a notice: only while the user is in a room. */
fun canNotify(room: LiveRoomApi): Boolean = room.liveInfo.value.roomId > 0
