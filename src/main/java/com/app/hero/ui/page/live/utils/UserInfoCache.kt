package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.Track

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
}
