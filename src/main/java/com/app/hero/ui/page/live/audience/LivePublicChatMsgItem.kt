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
     * Profile fields come from user. Text, time, media, sequence and content come from msg.
     */
    override fun getTitle() = user.getTitle()

    override fun getLevel() = user.getLevel()

    override fun getSubtitle() = user.getSubtitle()

    override fun getDescription() = user.getDescription()

    override fun getTitle2() = user.getTitle2()

    override fun getIndex() = user.getIndex()

    override fun getTotal() = user.getTotal()

    override fun isHidden() = user.isHidden()

    override fun getDescription2() = user.getDescription2()

    override fun getStatus() = user.getStatus()

    override fun getLabel() = user.getLabel()

    override fun getCount() = user.getCount()

    override fun getUid() = user.getUid()

    override fun getUserAvatar() = user.getUserAvatar()

    override fun getUserId() = user.getUserId()

    override fun getUserName() = user.getUserName()

    override fun getText() = msg.a()

    override fun getTimestamp() = msg.c()

    override fun getPictures() = msg.d()

    override fun getEmojis() = msg.e()

    override fun getStickers() = msg.f()

    /**
     * The priority flag is not part of Track and is readable only through this type. It also takes
     * part in data-class equality.
     */
    fun isPriority() = priority

    override fun getSequence() = msg.g()

    override fun getCreateTime() = msg.i()

    override fun getContent() = msg.j()


}
