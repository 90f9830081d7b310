package com.app.hero.ui.page.live.utils

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.mir.okelive.OkeLive
import video.VideoPlayer

/**
 * Stand-in for the player of pinned songs' videos (a YouTube player). It shows nothing: it keeps
 * the volume it is given, plays from its creation for the song's length, and pauses and resumes
 * with the screen's lifecycle.
 */
class YouTubeManager private constructor(private val duration: Float) {
    private var volume = 1f
    private var playedMs = 0L
    private var startedAt: Long? = System.currentTimeMillis()

    fun setVolume(value: Float) {
        volume = value
    }

    fun getVolume(): Float = volume

    fun getDuration(): Float = duration

    fun getCurrentTime(): Float =
        ((playedMs + (startedAt?.let { System.currentTimeMillis() - it } ?: 0L)) / 1000f).coerceAtMost(duration)

    fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> startedAt?.let { playedMs += System.currentTimeMillis() - it }.also { startedAt = null }
            Lifecycle.Event.ON_RESUME -> if (startedAt == null) startedAt = System.currentTimeMillis()
            else -> {}
        }
    }

    fun destroy() {
        startedAt = null
    }

    fun getVideoPlayer(): VideoPlayer? = null

    companion object {
        fun create(context: Context, song: RoomSong, live: OkeLive, playerOptions: String?): YouTubeManager =
            YouTubeManager(song.songTime)
    }
}
