/*
 * Small extension helpers: LiveSong to a RoomUser profile, a QueueUser car flag as 1 or -1, and a
 * current-user check through ServerClock.
 */
package com.app.hero.ui.page.live.utils

import account.ServerClock
import com.app.hero.model.LiveSong
import com.app.hero.model.UserProfile
import com.mir.okelive.QueueUser

/** 把 [LiveSong] 转成房间层统一模型 [RoomUser]。 */
internal fun LiveSong.toRoomUser(): UserProfile = RoomUser(
    uid = uid,
    userName = userName,
    userAvatar = userAvatar,
    userLevel = userLevel,
)

internal fun QueueUser.vehicle(): Byte = if (haveCar) 1 else -1

/** 判定某用户是否是“当前登录用户”。 */
internal fun QueueUser.isSelf(): Boolean = ServerClock.isCurrentUser(userId)
