package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.Track
import com.mir.okelive.QueueUser

/** Room users known from what the room already holds. */
object UserInfoCache {
    /** The singer of a song, from the user fields the song carries. */
    fun fromSong(song: LiveSong): Track = RoomUser(
        uid = song.uid,
        userName = song.userName,
        userAvatar = song.userAvatar,
        userGender = song.userGender,
        userLevel = song.userLevel,
    )

    /** Whether the member entered with its user data, so its profile is at hand. */
    fun isCached(user: QueueUser): Boolean = user.userData?.isNotEmpty() == true

    /** Whether the member has a car: 1 when the room says so, else -1 (read it from the data). */
    fun flagOf(user: QueueUser): Byte = if (user.haveCar) 1 else -1
}
