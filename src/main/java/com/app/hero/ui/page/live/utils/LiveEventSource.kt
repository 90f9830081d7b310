package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.google.gson.JsonElement

interface LiveEventSource {
    interface LiveEventListener {
        suspend fun onEvent(callback: LiveCallback): Boolean
    }

    /**
     * Because this is sealed, a when over these three kinds needs no else branch.
     */
    sealed interface LiveCallback {
        class MessageCallback(val message: LiveMessage) : LiveCallback
        class SongCallback(val liveSong: LiveSong) : LiveCallback
        class JsonCallback(val jsonElement: JsonElement) : LiveCallback
    }

    fun addListener(listener: LiveEventListener)
    fun removeListener(listener: LiveEventListener)
}
