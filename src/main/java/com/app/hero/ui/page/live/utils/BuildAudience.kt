/*
 * Turns a chat entry into a public chat item. The sender is resolved through the SDK, and the item
 * is marked priority when the sender's uid is positive and appears in userIds.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.MessageType
import com.app.hero.model.Track
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import w1.ChatEntry

suspend fun buildAudience(sdk: OkeLiveSdk, entry: ChatEntry, userIds: List<Long>): LivePublicChatMsgItem {
    val header = entry.header
    val track: Track = when (header.type) {
        MessageType.SYSTEM -> sdk.defaultUser()
        else -> when (header.uid) {
            // A zero uid skips the lookup, and a null lookup result also falls back to the default
            // user.
            0L -> sdk.defaultUser()
            else -> sdk.updateUserInfo(header.uid, entry.info) ?: sdk.defaultUser()
        }
    }
    return LivePublicChatMsgItem(
        msg = header,
        user = track,
        priority = track.uid > 0L && track.uid in userIds
    )
}
