/*
 * Turns a live message into a stored chat record and inserts it through the live DAO. It cleans
 * the content, trims the span lists to match, and rewrites named span colors as RGB text. The span
 * lists are copied into mutable lists first, so their leading entries can be dropped without
 * changing the message itself. System messages lose every match of a pattern. Other messages may
 * be converted, and then lose a leading sender prefix or private-chat name prefix.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.MessageType
import com.app.hero.ui.R
import converter.TextConverter
import coroutine.CollectScope
import entity.SongItem

internal class SendSongMessage(
    private val msg: LiveMessage,
    private val sdk: OkeLiveSdk
) {
    suspend operator fun CollectScope.invoke() {
        // These copies are parallel lists: whenever an entry is removed from the head of
        // spanTexts, the head of spanColors and spanData is removed too, if those lists exist.
        val spanTexts = msg.spanTexts?.toMutableList()
        val spanColors = msg.spanColors?.toMutableList()
        val spanData = msg.spanData?.toMutableList()
        val content = msg.content
        // Null or empty content is kept unchanged, so the stored record's content can be null.
        val text = if (content.isNullOrEmpty()) {
            content
        } else if (msg.type == MessageType.SYSTEM) {
            // Regex.replace removes every match of the resource pattern, not just the first one.
            Regex(sdk.context.getString(R.string.system_message_pattern)).replace(content, "")
        } else {
            buildString {
                append(
                    if (msg.type == MessageType.TEXT && sdk.settings.autoConvertText) {
                        val userId = msg.userId
                        val sendUserId = msg.sendUserId
                        val sameUser = !userId.isNullOrEmpty() && !sendUserId.isNullOrEmpty() && userId == sendUserId
                        // Conversion needs auto-convert on, both user ids non-empty and equal, and
                        // either a non-original message or keepOriginalText off; an original
                        // message with keepOriginalText on keeps its content.
                        if (sameUser && (!msg.isOriginal || !sdk.settings.keepOriginalText)) {
                            TextConverter.getInstance().convert(content)
                        } else {
                            content
                        }
                    } else {
                        content
                    }
                )
                val sendUserName = msg.sendUserName
                if (!sendUserName.isNullOrEmpty()) {
                    // Strip the "sender:" prefix from the text
                    val prefix = "$sendUserName:"
                    // The check runs on the possibly converted text, so a sender "A" turns "A:hi"
                    // into "hi".
                    if (startsWith(prefix)) {
                        delete(0, prefix.length)
                    }
                    // Private-chat handling runs only when a sender name exists, and it runs after
                    // the colon prefix may already have been stripped.
                    if (msg.type == MessageType.PRIVATE_CHAT) {
                        val rcvUserName = msg.rcvUserName
                        if (!rcvUserName.isNullOrEmpty()) {
                            if (msg.hasBothNames) {
                                // The third format argument is empty, so the result is only the
                                // leading part that names both users; it is then used as a prefix
                                // to match.
                                val tip = sdk.context.getString(
                                    R.string.live_room_private_chat_tip2,
                                    sendUserName,
                                    rcvUserName,
                                    ""
                                )
                                if (startsWith(tip)) {
                                    delete(0, tip.length)
                                    // Drop the highlight spans that belonged to the removed names
                                    for (name in sequenceOf(sendUserName, rcvUserName)) {
                                        // Each name removes at most one head span, and checking
                                        // the sender before the receiver matches spans that are
                                        // listed in that order.
                                        if (spanTexts != null && spanTexts.firstOrNull() == name) {
                                            spanTexts.removeFirst()
                                            spanColors?.removeFirst()
                                            spanData?.removeFirst()
                                        }
                                    }
                                    // The longer two-name prefix is replaced at the start by the
                                    // tip4 text.
                                    insert(0, sdk.context.getString(R.string.live_room_private_chat_tip4))
                                }
                            } else {
                                // Without both names, only a bare sender-name prefix is stripped,
                                // together with its head span when that span matches the name.
                                if (startsWith(sendUserName)) {
                                    delete(0, sendUserName.length)
                                    if (spanTexts != null && spanTexts.firstOrNull() == sendUserName) {
                                        spanTexts.removeFirst()
                                        spanColors?.removeFirst()
                                        spanData?.removeFirst()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val roomId = sdk.roomId
        val type = msg.type
        // Named colors are stored as "r|g|b" triples
        val colors = spanColors?.map { color ->
            when (color) {
                SpanColor.Red.key -> "237|72|84"
                SpanColor.Blue.key -> "74|149|252"
                else -> color
            }
        }
        // Sender and user ids that are null or not numeric are stored as 0.
        val record = SongItem(
            roomId = roomId,
            type = type,
            content = text,
            spanTexts = spanTexts,
            spanColors = colors,
            spanData = spanData,
            msgId = msg.msgId,
            avatar = msg.avatar,
            medal = msg.medal,
            badge = msg.badge,
            bubble = msg.bubble,
            sendUserId = msg.sendUserId?.toLongOrNull() ?: 0L,
            userId = msg.userId?.toLongOrNull() ?: 0L,
        )
        // The inserted record holds the adjusted text and span copies, not the message's original
        // values.
        sdk.liveDao.insertMessages(record)
    }
}
