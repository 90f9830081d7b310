/*
 * Displays a fixed number of mic seats, lmState.maxCount, from a shorter list of tracks, so seats
 * beyond the list show an empty sofa icon. Row sizes depend on the layout manager: a grid gives
 * larger avatars and a visible name label, and any other manager gives compact rows. Avatar and
 * button clicks go through the view holder back to onItemClick, which maps them to the onClick or
 * onLmExit callbacks. setItems and setUseSofaIcon redraw every row.
 */
package app.live.fragment

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import databinding.SeatItemBinding
import com.app.hero.model.Track
import com.app.hero.model.UserIdentity
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LmState
import com.app.hero.ui.page.live.utils.isInitiator
import com.bumptech.glide.RequestManager
import util.dpToPx
import extensions.bindAvatar
import extensions.inflater
import adapter.SeatViewHolder
import event.ItemEventHost

class MicSeatAdapter(
    private val glide: RequestManager,
    private var lmState: LmState,
    private val onLmExit: (Long) -> Unit = {},
    private val onClick: (uid: String?) -> Unit
) : RecyclerView.Adapter<SeatViewHolder<SeatItemBinding>>(), ItemEventHost.ItemEventListener {

    // Occupied seats in order; index i fills seat i, and it may be shorter than maxCount.
    private var items: List<Track> = emptyList()

    // Chooses between the two sofa drawables for empty seats.
    private var useSofaIcon: Boolean = false

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SeatViewHolder<SeatItemBinding> {
        // The parent is cast to RecyclerView to read its layout manager, so this adapter must only
        // be attached to a RecyclerView.
        val recyclerView = parent as RecyclerView
        val isGrid = recyclerView.layoutManager is GridLayoutManager
        val itemBinding = SeatItemBinding.inflate(parent.inflater, parent, false)
        val holder = SeatViewHolder(itemBinding, this)

        itemBinding.root.layoutParams = ViewGroup.MarginLayoutParams(
            if (isGrid) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Grid rows get a 60dp avatar and a 20dp mute badge; other rows get 37.5dp and 12.5dp.
        val avatarHeight = dpToPx(parent.context, if (isGrid) 60f else 37.5f)
        itemBinding.userAvatar.updateLayoutParams<ViewGroup.LayoutParams> {
            height = avatarHeight
        }
        itemBinding.userAvatar.setOnClickListener(holder)

        val muteHeight = dpToPx(parent.context, if (isGrid) 20f else 12.5f)
        itemBinding.userMute.updateLayoutParams<ViewGroup.LayoutParams> {
            height = muteHeight
        }

        itemBinding.button1.setOnClickListener(holder)

        // Set once per holder; onBindViewHolder reads this visibility to decide whether to fill
        // the label and button.
        itemBinding.text1.isVisible = isGrid
        return holder
    }

    override fun onBindViewHolder(holder: SeatViewHolder<SeatItemBinding>, position: Int) {
        val item = items.getOrNull(position)
        val binding = holder.binding
        // The mute badge is shown only for an occupied seat whose uid lmState reports as muted.
        binding.userMute.isVisible = item != null && lmState.isMuted(item.uid)
        if (item != null) {
            bindAvatar(item, glide, binding.userAvatar)
        } else {
            binding.userAvatar.setImageResource(if (useSofaIcon) R.drawable.ic_sofa_2 else R.drawable.ic_sofa)
        }
        if (binding.text1.isVisible) {
            // For an empty seat, the initiator sees a numbered seat label, for example position 2
            // gives seat 3, while others see the apply-to-join text.
            binding.text1.text = if (item == null || position >= items.size) {
                if (isInitiator(lmState.role)) {
                    holder.getString(R.string.link_microphone_seats_format, position + 1)
                } else {
                    holder.getString(R.string.link_microphone_apply_to_join)
                }
            } else {
                item.userName
            }
            // The button is shown only to the initiator on an occupied seat; its tag carries the
            // uid that onItemClick passes to onLmExit.
            binding.button1.isVisible = isInitiator(lmState.role) && item != null
            binding.button1.tag = item?.uid
        }
    }

    override fun getItemCount(): Int {
        // Uses the seat capacity rather than items.size, so the number of rows follows lmState
        // alone.
        return lmState.maxCount
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<Track>) {
        this.items = items
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setUseSofaIcon(use: Boolean) {
        this.useSofaIcon = use
        notifyDataSetChanged()
    }

    override fun onItemClick(v: View, position: Int) {
        when (v.id) {
            android.R.id.button1 -> {
                (v.tag as? Long)?.let { uid ->
                    onLmExit(uid)
                }
            }

            R.id.user_avatar -> {
                // Track is used as a UserIdentity here; an empty seat gives null, and onClick
                // still receives it.
                val item: UserIdentity? = items.getOrNull(position)
                onClick(item?.userId)
            }
        }
    }

    override fun onItemLongClick(v: View, position: Int) {
    }

    fun setLmState(lmState: LmState) {
        // Does not notify the adapter, so new counts and mute states show only after a later
        // refresh such as setItems.
        this.lmState = lmState
    }
}
