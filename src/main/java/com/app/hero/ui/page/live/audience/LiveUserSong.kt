/*
 * Joins a song and its user into one object by delegation. The ids always come from the song. Name
 * and avatar come from the user and fall back to the song's values when blank.
 */
package com.app.hero.ui.page.live.audience

import com.app.hero.model.LiveSong
import com.app.hero.model.Track

@ConsistentCopyVisibility
data class LiveUserSong internal constructor(
    private val song: LiveSong,
    private val user: Track,
    val isOffline: Boolean,
    val priorityCount: Int,
    override val index: Int,
) : LiveSong by song,
    Track by user {
    override val uid: Long
        get() = song.uid
    override val userId: String
        get() = song.userId
    /**
     * A user avatar of " " is blank, so the song's avatar is used instead.
     */
    override val userAvatar: String
        get() = user.userAvatar.takeIf { it.isNotBlank() } ?: song.userAvatar
    override val userName: String
        get() = user.userName.takeIf { it.isNotBlank() } ?: song.userName
}
