/*
 * Adds chat to the room API: plain text is sent by a suspending call, room messages carry a
 * delivery flag and optional target member ids, and blocking is checked by string user id.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.library.Flag

/** The room's messages: sending text and room messages, and who may speak. */
interface LiveChatChannel : LiveRoomApi2 {
    suspend fun sendMessage(text: String)
    fun sendRoomMsg(msg: RoomMsg, flag: Flag, vararg tgtIds: Long)
    fun getMessageChannel(): MessageChannel
    fun isBlocked(userId: String): Boolean
}
