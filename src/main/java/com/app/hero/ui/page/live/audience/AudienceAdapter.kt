/*
 * Paged list adapter that shows each Track as a row with name, avatar, level and an image loaded
 * from its description, and passes taps to a VehicleListener. onCreateViewHolder makes the holder
 * the click listener of the row and of the vehicle view, and gives it this adapter, which handles
 * item events through onClick and onChildClick. Binding an incomplete item reports its uid through
 * onUserEntered.
 */
package com.app.hero.ui.page.live.audience

import android.view.View
import android.view.ViewGroup
import com.app.hero.model.Track
import com.app.hero.ui.R
import com.bumptech.glide.RequestManager
import databinding.AudienceItemBinding
import extensions.bindAvatar
import extensions.bindLevel
import extensions.inflater
import recycler.BasePagingAdapter
import recycler.ItemEventHost
import viewholder.SeatViewHolder

class AudienceAdapter(
    private val glide: RequestManager,
    private val listener: VehicleListener
) : BasePagingAdapter<Track, SeatViewHolder<AudienceItemBinding>>(AudienceDiffCallback), ItemEventHost.ItemEventListener {

    interface VehicleListener : AudienceListener {
        fun onVehicleClicked(user: Track)
    }

    override fun onClick(view: View, position: Int) {
        // A null item is ignored, so a tap on a row without loaded data does nothing.
        val user = getItem(position) ?: return
        listener.onUserClicked(user)
    }

    override fun onChildClick(view: View, position: Int) {
        val user = getItem(position) ?: return
        // Only the user_vehicle id is handled; child clicks on any other view do nothing.
        when (view.id) {
            R.id.user_vehicle -> listener.onVehicleClicked(user)
        }
    }

    override fun bindItem(
        holder: SeatViewHolder<AudienceItemBinding>,
        viewType: Int,
        item: Track,
        position: Int,
        payload: Any?
    ) {
        // This runs on every bind, so an incomplete row that is bound again reports the same uid
        // again.
        if (item.isIncomplete()) {
            listener.onUserEntered(item.uid)
        }

        val binding = holder.binding

        binding.userName.text = item.userName

        item.bindAvatar(glide, binding.userAvatar)

        item.bindLevel(glide, binding.userLevel)

        // The description field is the image source for the vehicle view.
        glide
            .load(item.description)
            .into(binding.userVehicle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeatViewHolder<AudienceItemBinding> {
        val binding = AudienceItemBinding.inflate(parent.inflater, parent, false)
        val holder = SeatViewHolder(binding, this)
        binding.root.setOnClickListener(holder)
        binding.userVehicle.setOnClickListener(holder)
        return holder
    }
}
