/*
 * Paged list adapter like AudienceAdapter, but without the vehicle image. Each row shows name,
 * avatar and level. A row tap goes to onUserClicked, and binding an incomplete item reports its
 * uid through onUserEntered. It uses the same diff rules, so rows match by uid.
 */
package com.app.hero.ui.page.live.audience

import android.view.View
import android.view.ViewGroup
import com.app.hero.model.Track
import com.bumptech.glide.RequestManager
import databinding.SimpleAudienceItemBinding
import extensions.bindAvatar
import extensions.bindLevel
import extensions.inflater
import recycler.BasePagingAdapter
import recycler.ItemEventHost
import viewholder.SeatViewHolder

class SimpleAudienceAdapter(
    private val glide: RequestManager, private val listener: AudienceListener
) : BasePagingAdapter<Track, SeatViewHolder<SimpleAudienceItemBinding>>(AudienceDiffCallback), ItemEventHost.ItemEventListener {

    override fun onClick(view: View, position: Int) {
        // A null item, such as a row whose data has not loaded, ignores the tap.
        val user = getItem(position) ?: return
        listener.onUserClicked(user)
    }

    override fun bindItem(
        holder: SeatViewHolder<SimpleAudienceItemBinding>,
        viewType: Int,
        item: Track,
        position: Int,
        payload: Any?
    ) {
        // This runs on every bind, so an incomplete item that is bound again reports its uid
        // again.
        if (item.isIncomplete()) {
            listener.onUserEntered(item.uid)
        }

        val binding = holder.binding

        binding.userName.text = item.userName

        item.bindAvatar(glide, binding.userAvatar)

        item.bindLevel(glide, binding.userLevel)
    }

    /**
     * Only the row root gets the holder as its click listener, so there is no child-click path
     * here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeatViewHolder<SimpleAudienceItemBinding> {
        val binding = SimpleAudienceItemBinding.inflate(parent.inflater, parent, false)
        val holder = SeatViewHolder(binding, this)
        binding.root.setOnClickListener(holder)
        return holder
    }
}
