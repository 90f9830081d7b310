package com.app.hero.ui.page.live.audience

import androidx.recyclerview.widget.DiffUtil

internal object LiveUserSongDiffCallback : DiffUtil.ItemCallback<LiveUserSong>() {
    override fun areItemsTheSame(
        oldItem: LiveUserSong,
        newItem: LiveUserSong
    ): Boolean {
        // Identity is full equals(), so a reported inequality shows as removal plus insertion.
        return oldItem == newItem
    }

    override fun areContentsTheSame(
        oldItem: LiveUserSong,
        newItem: LiveUserSong
    ): Boolean {
        // Contents count as unchanged whenever timestamps match.
        return oldItem.getTimestamp() == newItem.getTimestamp()
    }
}
