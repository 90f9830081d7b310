/*
 * Shows live chat messages as a list and routes taps to a ChatMessageListener. Each row is drawn
 * by the bindData extension, with this adapter as the span click listener. The holder receives the
 * adapter as its item event listener. ChatStyle fixes the padding and background when a row is
 * created. Changes to fontScale or the light theme redraw every row.
 */
package com.app.hero.ui.page.live.audience

import adapter.BaseItemAdapter
import adapter.ItemEventHost.ItemEventListener
import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.setPadding
import com.app.hero.model.MessageType
import com.app.hero.model.SimpleUserInfo
import com.app.hero.model.TextInfo
import com.app.hero.model.UserProfile
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.RoomUser
import com.bumptech.glide.RequestManager
import common.FontScalable
import convert.toLongValue
import databinding.ItemChatMessageBinding
import display.dp
import extensions.ChatSpan
import extensions.inflater
import viewholder.SeatViewHolder

class ChatMessageAdapter(
    private val glide: RequestManager,
    private val style: ChatStyle,
    private val listener: ChatMessageListener
): BaseItemAdapter<LivePublicChatMsgItem, SeatViewHolder<ItemChatMessageBinding>>(
    ContentItem
), ItemEventListener, ChatSpan.SpanClickListener, FontScalable {

    interface ChatMessageListener : AudienceListener {

        fun showUserCard(user: UserProfile?)

        fun openUserProfile(user: UserProfile?)

        fun openUserInfo(userId: String, info: TextInfo?)
    }

    /**
     * Text size is computed in bindData from this value, so every change rebinds all rows.
     */
    override var fontScale: Float = 1f
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var showLightTheme: Boolean = false

    @SuppressLint("NotifyDataSetChanged")
    fun setShowLightTheme(showLightTheme: Boolean) {
        this.showLightTheme = showLightTheme
        notifyDataSetChanged()
    }

    override fun onCommandClick(view: View, cmd: String, extra: Any?) {
        // The command is split into a user id and a nickname. The "stickerId|token" string that
        // bindData gives ChatSpan has this same shape.
        cmd.split("|").let { cm ->
            val userId = cm[0]
            val nickname = cm[1]
            // A profile opens only when the first part is all digits.
            if (TextUtils.isDigitsOnly(userId)) {
                listener.openUserProfile(SimpleUserInfo(userId, nickname))
            }
        }
    }

    override fun onItemClick(view: View, position: Int) {
        // toChatUser gives a user only for private-chat messages, so tapping any other row does
        // nothing.
        getItem(position)?.let { item ->
            toChatUser(item)?.let {
                listener.showUserCard(it)
            }
        }
    }

    override fun onChildClick(view: View, position: Int) {
        getItem(position)?.let { item ->
            when (view.id) {
                R.id.user_avatar, R.id.user_name -> {
                    listener.onUserClicked(item)
                }
            }
        }
    }

    override fun onBindItem(
        holder: SeatViewHolder<ItemChatMessageBinding>,
        type: Int,
        item: LivePublicChatMsgItem,
        position: Int,
        payload: Any?
    ) {
        // This runs on every bind, so it can fire again for the same item when the row is rebound
        // while isNewUser is still true.
        if (item.isNewUser) {
            listener.onUserEntered(item.uid)
        }

        // The holder handles taps on the row, name and avatar, and this adapter handles taps on
        // spans inside the text.
        holder.binding.bindData(
            item,
            glide,
            style,
            fontScale,
            showLightTheme,
            holder,
            this
        )
    }

    override fun onSpanClick(view: View, cmd: String, extra: Any?) {
        val item = extra as? LivePublicChatMsgItem ?: return
        // "-1" is a sticker token that bindData turns into a CommandSpan. For a car message it
        // opens user info, keyed by the message's createTime.
        if (item.content == MessageType.CAR && cmd == "-1") {
            listener.openUserInfo(item.createTime.toString(), item)
        } else if (TextUtils.isDigitsOnly(cmd)) {
            // A numeric command is read as a user id.
            listener.onUserClicked(RoomUser(cmd.toLongValue()))
        } else {
            toChatUser(item)?.let {
                listener.showUserCard(it)
            }
        }
    }

    override fun onCreateItem(parent: ViewGroup, viewType: Int): SeatViewHolder<ItemChatMessageBinding> {
        val binding = ItemChatMessageBinding.inflate(parent.inflater, parent, false)
        // Feed rows get padding and a background. Other styles hide the avatar here, and bindData
        // hides it again on every bind.
        if (style == ChatStyle.STYLE_FEED) {
            binding.content.setPadding(parent.context.dp(7.5f))
            binding.content.setBackgroundResource(R.drawable.live_background_13)
        } else {
            binding.userAvatar.isVisible = false
        }
        return SeatViewHolder(binding, this)
    }
}
