/*
 * Keeps the private chats in order of their latest message.
 */
package com.app.hero.ui.page.live.utils

import okemodel.ChatPrivateInfo
import okemodel.PrivateChatItem

/** The user's private chats, one item per other user, newest first, with their unread lines. */
class ChatPrivate {
    val userPrivateChatList = ArrayList<PrivateChatItem>()

    fun addMessage(info: ChatPrivateInfo) {
        // A message without a userId is dropped.
        val userId = info.userId ?: return
        val item = userPrivateChatList.firstOrNull { it.userId == userId } ?: PrivateChatItem(userId)
        // Moves the chat to the front: with chats [A, B], a message from B gives [B, A], and a new
        // user's chat goes first.
        userPrivateChatList.remove(item)
        userPrivateChatList.add(0, item)
        item.messages += info
        item.unreadCount++
    }
}
