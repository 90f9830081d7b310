/*
 * DiffUtil rules for audience rows: the same uid means the same item, and contents match only for
 * equal items of one kind.
 */
package com.app.hero.ui.page.live.audience

import androidx.recyclerview.widget.DiffUtil
import com.app.hero.model.Track
import com.app.hero.ui.page.live.utils.IncompleteLiveUser
import com.app.hero.ui.page.live.utils.RoomUser

object AudienceDiffCallback : DiffUtil.ItemCallback<Track>() {

    override fun areContentsTheSame(oldItem: Track, newItem: Track): Boolean {
        return when {
            // If an item changes kind for the same uid, for example from incomplete to room user,
            // its row is rebound.
            oldItem is IncompleteLiveUser && newItem is IncompleteLiveUser -> oldItem == newItem
            oldItem is RoomUser && newItem is RoomUser -> oldItem == newItem
            else -> false
        }
    }

    override fun areItemsTheSame(oldItem: Track, newItem: Track): Boolean {
        return oldItem.uid == newItem.uid
    }
}
