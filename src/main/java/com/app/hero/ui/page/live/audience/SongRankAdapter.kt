/*
 * Lists the songs queued in a live room, one row per song. Each row shows its position, the
 * singer's badges, the title, a priority count and, on the first row only, an animated wave. Each
 * holder is given this adapter and set as the listener on the row, avatar and honor views. Taps go
 * to onItemClick or onChildClick, which look the item up and call SongListener.
 */
package com.app.hero.ui.page.live.audience

import adapter.BaseItemAdapter
import adapter.ItemEventHost.ItemEventListener
import android.graphics.drawable.Animatable
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.app.hero.model.Track
import com.app.hero.ui.R
import com.bumptech.glide.RequestManager
import databinding.ItemSongRankBinding
import extensions.bindAvatar
import extensions.bindLevel
import extensions.bindRole
import extensions.inflater
import viewholder.SeatViewHolder

class SongRankAdapter(
    private val glide: RequestManager,
    private val listener: SongListener
) : BaseItemAdapter<LiveUserSong, SeatViewHolder<ItemSongRankBinding>>(
    LiveUserSongDiffCallback
), ItemEventListener {

    interface SongListener : AudienceListener {
        fun onSongClick(item: Track, position: Int, lastIndex: Int)
        fun onSongHonorClick(iid: Long)
    }

    override fun onItemClick(view: View, position: Int) {
        // Negative positions are ignored before any item is looked up.
        if (position < 0) return
        getItem(position)?.let { item ->
            listener.onSongClick(item, position, lastIndex)
        }
    }

    override fun onChildClick(view: View, position: Int) {
        if (position < 0) return
        getItem(position)?.let { item ->
            when (view.id) {
                // A tap on the honor badge passes only the song's iid.
                R.id.song_honor -> listener.onSongHonorClick(item.iid)
                R.id.user_avatar -> listener.onUserClicked(item)
            }
        }
    }

    override fun onBindItem(
        holder: SeatViewHolder<ItemSongRankBinding>,
        type: Int,
        item: LiveUserSong,
        position: Int,
        payload: Any?
    ) {
        // As in the chat list, this can fire again each time a row for a new user is rebound.
        if (item.isNewUser) {
            listener.onUserEntered(item.uid)
        }
        holder.binding.apply {
            // index2 starts at zero, so the shown rank is one higher; index2 = 0 shows "1".
            rank.text = (item.index2 + 1).toString()
            userName.text = item.userName
            offlineTag.isVisible = item.isOffline
            item.bindAvatar(glide, userAvatar)
            item.bindLevel(glide, userLevel)
            item.bindRole(userRole)
            youtubeTag.isVisible = item.isYtSingOn
            songTitle.text = holder.getString(R.string.guillemets_format, item.songName)
            songHonor.apply {
                // The count shows only when it is positive; a count of 3 shows "x3".
                isVisible = item.priorityCount > 0
                if (isVisible) {
                    text = "x${item.priorityCount}"
                }
            }
            // Only the row at adapter position 0 shows the wave, and its drawable starts animating
            // if it is Animatable.
            songWave.isVisible = position == 0
            if (songWave.isVisible) {
                (songWave.drawable as? Animatable)?.start()
            }
        }
    }

    override fun onCreateItem(parent: ViewGroup, type: Int): SeatViewHolder<ItemSongRankBinding> {
        val binding = ItemSongRankBinding.inflate(parent.inflater, parent, false)
        return SeatViewHolder(binding, this).also { holder ->
            binding.root.setOnClickListener(holder)
            binding.userAvatar.setOnClickListener(holder)
            binding.songHonor.setOnClickListener(holder)
        }
    }
}
