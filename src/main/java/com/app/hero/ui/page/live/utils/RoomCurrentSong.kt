/*
 * Combines a live song, its user and its lyrics into one LiveCurrentSong. LiveSong and Track
 * members are delegated to song and user, and the explicit overrides below take precedence. Stage
 * backgrounds default to zero, and startTime defaults to the song's timeOffset.
 */
package com.app.hero.ui.page.live.utils

import lyric.LyricLine
import com.app.hero.model.LiveSong
import com.app.hero.model.Track

data class RoomCurrentSong(
    private val song: LiveSong,
    private val user: Track,
    private val _lrcType: Int,
    override val lyric: List<LyricLine>,
    override val roomStageBg: Int = 0,
    override val hostStageBg: Int = 0,
    override val startTime: Float = song.timeOffset,
) : LiveCurrentSong, LiveSong by song, Track by user {
    override val lrcType: Int
        get() = _lrcType
    
    /**
     * Takes a nullable user and replaces null with UserInfoCache.fromSong(song), leaving the
     * backgrounds and startTime at their defaults.
     */
    constructor(user: Track?, song: LiveSong, lrcType: Int, lyric: List<LyricLine>) : this(
        song = song,
        user = user ?: UserInfoCache.fromSong(song),
        _lrcType = lrcType,
        lyric = lyric
    )

    // uid 和 userId 取自歌曲；头像和昵称优先取用户的，为空白时退回歌曲的
    override val uid: Long
        get() = song.uid

    override val userId: String
        get() = song.userId

    override val userAvatar: String
        get() {
            val avatar = user.userAvatar
            // For example, a user avatar of " " yields the song's avatar.
            return if (avatar.isBlank()) song.userAvatar else avatar
        }

    override val userName: String
        get() {
            val name = user.userName
            return if (name.isBlank()) song.userName else name
        }
}
