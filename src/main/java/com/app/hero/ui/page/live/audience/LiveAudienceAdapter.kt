/*
 * Binds live-room audience `Track` items into seat rows and turns row and avatar clicks into
 * listener calls. Each bind fills in the name, avatar, level and role, and hides the song name for
 * users who have entered. Each holder gets the adapter as its event listener. The holder itself
 * handles clicks on the row root and on the avatar. Both click handlers look the item up by
 * adapter position and do nothing for a negative position or a missing item.
 */
package com.app.hero.ui.page.live.audience

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import com.app.hero.model.Track
import com.app.hero.ui.R
import com.bumptech.glide.RequestManager
import extensions.bindAvatar
import extensions.bindLevel
import extensions.bindRole
import extensions.inflater
import databinding.ItemAudienceBinding
import recycler.BaseEventAdapter
import recycler.ItemEventHost
import viewholder.SeatViewHolder

internal class LiveAudienceAdapter(
    private val glide: RequestManager,
    private val listener: AudienceItemListener
) : BaseEventAdapter<Track, SeatViewHolder<ItemAudienceBinding>>(
    diffCallback = AudienceDiffCallback
), ItemEventHost.ItemEventListener {
    /**
     * Adds song clicks to `AudienceListener`; the call carries the item's position and the
     * adapter's last index.
     */
    interface AudienceItemListener : AudienceListener {
        fun onSongClick(item: Track, position: Int, lastIndex: Int)
    }

    override fun bindViewHolder(
        holder: SeatViewHolder<ItemAudienceBinding>,
        viewType: Int,
        item: Track,
        position: Int,
        payload: Any?
    ) {
        val isEntered = item.isEntered
        // This runs on every bind of an entered item, including rebinds, so the listener may get
        // the same uid more than once.
        if (isEntered) listener.onUserEntered(item.uid)
        with(holder.binding) {
            userName.text = item.userName
            songName.isGone = isEntered
            item.bindAvatar(glide, userAvatar)
            item.bindLevel(glide, userLevel)
            item.bindRole(userRole)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SeatViewHolder<ItemAudienceBinding> {
        return SeatViewHolder(ItemAudienceBinding.inflate(parent.inflater, parent, false), this)
            .apply {
                // Inside `apply`, `this` is the holder, so the holder receives clicks from both
                // the row and the avatar.
                binding.root.setOnClickListener(this)
                binding.userAvatar.setOnClickListener(this)
            }
    }

    /**
     * A negative position, such as -1 once the holder is detached, and a null item both end as
     * `Unit` without calling the listener.
     */
    override fun onItemClick(view: View, position: Int) =
        if (position < 0) Unit else getItem(position)?.let { item ->
            listener.onSongClick(item, position, lastItemIndex())
        } ?: Unit

    /**
     * The listener is called only when the clicked view is the avatar; clicks on any other view
     * routed here are ignored.
     */
    override fun onAvatarClick(view: View, position: Int) =
        if (position < 0) Unit else getItem(position)?.let { item ->
            if (view.id == R.id.user_avatar) listener.onUserClicked(item)
        } ?: Unit
}
