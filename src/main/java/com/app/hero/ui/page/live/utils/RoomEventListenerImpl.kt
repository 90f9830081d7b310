/*
 * Turns mic-link callbacks into room messages. Joining, leaving or removal and song requests
 * become system notices built from string resources, while a mute change becomes a MUTE message
 * carrying the mapped mute value and the sender's login id. notice() packs the member's id, name
 * and tags with the text.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.LiveSong
import com.app.hero.model.MessageType
import com.app.hero.model.Track
import com.app.hero.ui.R

/**
 * The mic-link notices: a member joined the link, asked to join a song, left it or was taken off
 * it. Each member builds them locally (flagA); a member's mic state goes to the room.
 */
internal class RoomEventListenerImpl(resources: Resources) : LiveMessageBase(resources), RoomEventListener {
    override fun onUserJoined(roomUser: Track) =
        notice(getFormattedString(R.string.lm_user_joined, roomUser.userName), roomUser)

    /**
     * No operator, or an operator who is the member, means the member left on their own; another
     * operator means removal, and both names fill the removed string.
     */
    override fun onUserOperatorChanged(roomUser: Track, roomUserOp: Track?) = notice(
        if (roomUserOp == null || roomUserOp.userId == roomUser.userId) {
            getFormattedString(R.string.lm_user_left, roomUser.userName)
        } else {
            getFormattedString(R.string.lm_user_removed, roomUser.userName, roomUserOp.userName)
        },
        roomUser
    )

    /**
     * The request string takes the member's name, then the song's name.
     */
    override fun onSongRequested(roomSong: LiveSong, roomUser: Track) =
        notice(getFormattedString(R.string.lm_user_request, roomUser.userName, roomSong.songName), roomUser)

    /** The member's mic state goes to the room, where each link session follows it. */
    override fun onUserMuteChanged(loginId: String, mute: Boolean) = sendLiveMsg(
        LiveMessage(messageType = MessageType.MUTE, text = MuteStateMapper.toMuteValue(mute), senderUserId = loginId)
    )

    private fun notice(text: String, roomUser: Track) {
        // One list feeds both userIds and the tag lookup, so the tags follow the same ids.
        val ids = listOf(roomUser.userId)
        // Notices go through sendMessage, while mute changes go through sendLiveMsg.
        sendMessage(
            LiveMessage(
                messageType = MessageType.SYSTEM,
                text = text,
                userNames = listOf(roomUser.userName),
                subtitles = getUserTags(ids),
                userIds = ids,
            )
        )
    }
}
