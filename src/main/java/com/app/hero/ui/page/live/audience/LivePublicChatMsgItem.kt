/*
 * Adapts a public chat message to Track so it can be listed like other rows. User-facing Track
 * properties come from user and message fields come from msg. Getters read the wrapped objects on
 * each access instead of copying values.
 */
package com.app.hero.ui.page.live.audience

import chat.ChatMessage
import com.app.hero.model.Track

/**
 * 公聊消息
 */

data class LivePublicChatMsgItem(
    private val msg: ChatMessage,
    private val user: Track,
    private val priority: Boolean = false

) : Track {
    /**
     * Every Track override below forwards to user unchanged.
     */
    override val title get() = user.title

    override val level get() = user.level

    override val subtitle get() = user.subtitle

    override val description get() = user.description

    override val title2 get() = user.title2

    override val index get() = user.index

    override val total get() = user.total

    override val isHidden get() = user.isHidden

    override val description2 get() = user.description2

    override val status get() = user.status

    override val label get() = user.label

    override val count get() = user.count

    override val uid get() = user.uid

    override val userAvatar get() = user.userAvatar

    override val userId get() = user.userId

    override val userName get() = user.userName

    /**
     * Several message values map onto ChatMessage fields with other names, e.g. pictures reads
     * names and sequence reads targetUid.
     */
    val text get() = msg.text

    val timestamp get() = msg.timestamp

    val pictures get() = msg.names

    val emojis get() = msg.colors

    val stickers get() = msg.links

    val isPriority get() = priority

    val sequence get() = msg.targetUid

    val createTime get() = msg.uid

    val content get() = msg.type


}
