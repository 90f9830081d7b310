/*
 * Gathers small pieces the audience screens share: the chat list styles, the diff rules for chat
 * rows, and extension accessors that expose model values under the names those screens call.
 */
package com.app.hero.ui.page.live.audience

import androidx.recyclerview.widget.DiffUtil
import com.app.hero.model.LiveSong
import com.app.hero.model.Track
import com.app.hero.ui.page.live.utils.UserRole

/** How a chat list shows its rows: in the room's feed, with avatars in bubbles, or over the stage. */
enum class ChatStyle { STYLE_FEED, STYLE_LIVE }

/** Chat rows are the same line when their sender and time are. */
internal object ContentItem : DiffUtil.ItemCallback<LivePublicChatMsgItem>() {
    /**
     * Two rows are the same line only when both createTime and timestamp match; areContentsTheSame
     * then compares whole items by equality to decide whether the row is bound again.
     */
    override fun areItemsTheSame(oldItem: LivePublicChatMsgItem, newItem: LivePublicChatMsgItem) =
        oldItem.createTime == newItem.createTime && oldItem.timestamp == newItem.timestamp

    override fun areContentsTheSame(oldItem: LivePublicChatMsgItem, newItem: LivePublicChatMsgItem) = oldItem == newItem
}

/** A member whose profile isn't loaded yet: their row asks for it. */
val Track.isNewUser: Boolean get() = isIncomplete()

/**
 * Uses the same incomplete check as isNewUser, so the two flags are always equal.
 */
val Track.isEntered: Boolean get() = isIncomplete()

fun Track.getUserId(): String = userId

fun UserRole.isOwnerOrManager(): Boolean = isOwnerOrManager

fun LiveUserSong.isOffline(): Boolean = isOffline

/** The song's place in the queue, from 0. */
val LiveUserSong.index2: Int get() = index

/** The song is sung to its video. */
val LiveUserSong.isYtSingOn: Boolean get() = hasVideo()

fun LiveSong.getTimestamp(): Long = timestamp
