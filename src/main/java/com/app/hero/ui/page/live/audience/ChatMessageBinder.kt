/*
 * Fills one chat row from a LivePublicChatMsgItem. It sets click targets, badges and the name
 * colour, then builds the message text. The i-th entries of pictures, emojis and stickers describe
 * one highlighted token: its text, its "r|g|b" colour and its click command. A message counts as a
 * system message when its type is SYSTEM or its createTime is 0; such messages get no level or
 * role badge, no user tap and a fixed avatar. toChatUser turns a private-chat message into a
 * minimal profile.
 */
package com.app.hero.ui.page.live.audience

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.app.hero.model.LiveUser
import com.app.hero.model.MessageType
import com.app.hero.model.SimpleUserInfo
import com.app.hero.model.UserProfile
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.UserRole
import com.bumptech.glide.RequestManager
import databinding.ItemChatMessageBinding
import extensions.ChatSpan
import extensions.CommandSpan
import extensions.bindAvatar
import extensions.bindLevel
import extensions.bindRole
import richtext.RichTextFormatter
import util.ServerClock

fun ItemChatMessageBinding.bindData(
    item: LivePublicChatMsgItem,
    glide: RequestManager,
    style: ChatStyle = ChatStyle.STYLE_LIVE,
    fontScale: Float = 1f,
    isShowLightTheme: Boolean = false,
    viewClickListener: View.OnClickListener? = null,
    spanClickListener: ChatSpan.SpanClickListener? = null,
) {
    val isPrivate = item.content == MessageType.PRIVATE_CHAT
    text1.isVisible = isPrivate
    // Setting null for other message types clears any listener left on a recycled row.
    root.setOnClickListener(if (isPrivate) viewClickListener else null)
    val userClickListener = if (isSystemMessage(item)) null else viewClickListener
    userName.setOnClickListener(userClickListener)

    // Only feed style shows the avatar, so the avatar binding below runs only for feed rows.
    userAvatar.isGone = style != ChatStyle.STYLE_FEED
    if (userAvatar.isVisible) {
        item.bindAvatar(glide, userAvatar, avatarSource(item), autoPlay = false)
        userAvatar.setOnClickListener(userClickListener)
    }

    bindUserLevel(item, glide, userLevel)
    // The returned role decides the name colour below; system messages always give MemberRole.
    val role = bindUserRole(item, userRole)

    userName.apply {
        text = item.userName
        val color = when {
            // The hex values are ARGB. 0x99 in the last case makes the text about 60% opaque
            // (153/255). The owner/manager check wins over style.
            role.isOwnerOrManager -> 0xFFED485C
            style == ChatStyle.STYLE_LIVE -> 0xFFFFE9C3
            else -> 0x99FFE9C3
        }.toInt()
        setTextColor(color)
        // A system message under the light theme is always drawn white, whatever its role or
        // style.
        if (item.content == MessageType.SYSTEM && isShowLightTheme) {
            setTextColor(Color.WHITE)
        }
    }

    content.apply {
        // Priority messages use 16 instead of 14, scaled by fontScale; for example, 16 × 1.25 =
        // 20.
        textSize = (if (item.isPriority) 16 else 14) * fontScale

        val builder = SpannableStringBuilder()
        val pictures = item.pictures
        val emojis = item.emojis
        val stickers = item.stickers
        if (!item.text.isNullOrEmpty()) {
            val messageString = item.text!!
            builder.append(messageString)

            // Tokens are highlighted only when both the token list and the colour list are
            // present. A colour entry with fewer than three parts leaves its token plain.
            if (pictures != null && emojis != null) {
                var start = 0
                for ((i, token) in pictures.withIndex()) {
                    if (token == null) continue

                    // The search resumes after the previous match, so a repeated token matches its
                    // next occurrence in order; a token not found leaves the position as it was.
                    start = messageString.indexOf(token, start).takeIf { it >= 0 } ?: continue

                    val end = start + token.length
                    // An empty token matches at start with zero length and is skipped here.
                    if (end <= start) continue

                    if (i < emojis.size) {
                        val rgb = emojis[i].split("|")
                        if (3 <= rgb.size) {
                            // A missing or non-numeric part falls back to 255; for example,
                            // "255|x|0" gives yellow (255, 255, 0).
                            val r = rgb[0].toIntOrNull() ?: 255
                            val g = rgb[1].toIntOrNull() ?: 255
                            val b = rgb[2].toIntOrNull() ?: 255
                            var color = Color.argb(0xff, r, g, b)
                            if (item.content == MessageType.SYSTEM && isShowLightTheme) {
                                color = Color.WHITE
                            }
                            builder.setSpan(
                                ForegroundColorSpan(color),
                                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )

                            val stickerToken = stickers?.getOrNull(i)
                            if (stickerToken != null) {
                                // "-1" and command codes become CommandSpan with the raw token.
                                // Any other sticker id becomes ChatSpan with the command
                                // "id|token".
                                if (stickerToken == "-1" || ServerClock.isCommandCode(
                                        stickerToken
                                    )
                                ) {
                                    builder.setSpan(
                                        CommandSpan(cmd = stickerToken, listener = spanClickListener, extra = item),
                                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                } else {
                                    val spanRaw = "$stickerToken|$token"
                                    builder.setSpan(
                                        ChatSpan(
                                            id = stickerToken,
                                            cmd = spanRaw,
                                            listener = spanClickListener,
                                            extra = item
                                        ),
                                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                }
                            }
                        }
                    }
                    // The next search begins after this match, so spans for later tokens never
                    // overlap this one.
                    start = end
                }
            }
        }

        // RichTextFormatter receives the finished spans and produces the text that is shown.
        text = RichTextFormatter.format(
            context,
            this,
            SpannedString(builder)
        )
    }
}

/**
 * A non-system item is cast to LiveUser, so such items must implement LiveUser.
 */
private fun bindUserLevel(item: LivePublicChatMsgItem, glide: RequestManager, view: ImageView) {
    view.isVisible = !isSystemMessage(item)
    if (isSystemMessage(item)) {
        return
    }
    (item as LiveUser).bindLevel(glide, view)
}

private fun bindUserRole(item: LivePublicChatMsgItem, view: TextView): UserRole {
    view.isVisible = !isSystemMessage(item)
    if (isSystemMessage(item)) {
        // System rows report MemberRole, so their names never take the owner/manager colour.
        return UserRole.MemberRole
    }
    return (item as LiveUser).bindRole(view)
}


fun toChatUser(item: LivePublicChatMsgItem): UserProfile? {
    return toPrivateChatUser(item)
}

private fun toPrivateChatUser(item: LivePublicChatMsgItem): UserProfile? {
    if (item.content != MessageType.PRIVATE_CHAT) return null
    // createTime serves as the id unless ServerClock marks it unset; then sequence is used. Name
    // fields are left empty.
    val id = if (ServerClock.isUnset(item.createTime)) item.sequence else item.createTime
    return SimpleUserInfo(id.toString(), "", "")
}


private fun avatarSource(item: LivePublicChatMsgItem): Any? {
    return if (isSystemMessage(item)) R.drawable.system_message else item.userAvatar
}

private fun isSystemMessage(item: LivePublicChatMsgItem): Boolean {
    // A createTime of 0 marks a message as system even when its type is not SYSTEM.
    return item.content == MessageType.SYSTEM || item.createTime == 0L
}
