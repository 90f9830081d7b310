package com.app.hero.ui.page.live.audience

import androidx.recyclerview.widget.DiffUtil

internal object LiveUserSongDiffCallback : DiffUtil.ItemCallback<LiveUserSong>() {
    override fun areItemsTheSame(
        oldItem: LiveUserSong,
        newItem: LiveUserSong
    ): Boolean {
        // A song is the same row while its timestamp is the same.
        return oldItem.getTimestamp() == newItem.getTimestamp()
    }

    override fun areContentsTheSame(
        oldItem: LiveUserSong,
        newItem: LiveUserSong
    ): Boolean {
        // A change of its index, boost count or offline flag rebinds the row in place.
        return oldItem == newItem
    }
}
