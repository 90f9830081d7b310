/*
 * Lets listeners subscribe to a room's live callbacks, each of which is a message, a song or a raw
 * JSON element delivered through a suspending onEvent. It also offers a helper that opens a
 * member's action dialog and routes the choice to a UserActionsListener.
 */
package com.app.hero.ui.page.live.utils

import android.app.Activity
import com.app.hero.model.LiveSong
import com.app.hero.model.Track
import dialog.UserActionDialog
import h4.UserActionsListener
import com.google.gson.JsonElement

interface LiveEventSource {
    interface LiveEventListener {
        suspend fun onEvent(callback: LiveCallback): Boolean
    }

    /**
     * Sealed, so a when over the three kinds needs no else branch.
     */
    sealed interface LiveCallback {
        class MessageCallback(val message: LiveMessage) : LiveCallback
        class SongCallback(val liveSong: LiveSong) : LiveCallback
        class JsonCallback(val jsonElement: JsonElement) : LiveCallback
    }

    fun addListener(listener: LiveEventListener)
    fun removeListener(listener: LiveEventListener)

    companion object {
        /** The member's action menu: their profile, their info or the gifts of their song. */
        fun showUserActions(activity: Activity, user: Track, listener: UserActionsListener) {
            // Any type other than PROFILE or INFO goes to openGiftType, with the dialog's userId
            // and 0.
            UserActionDialog(activity, user.userName, user.subtitle, user.description, user.label, null, user.userId) { type, userId, _ ->
                when (type) {
                    UserActionDialog.PROFILE -> listener.openUserProfile(user.userName)
                    UserActionDialog.INFO -> listener.openLiveInfo(null, user.userName)
                    else -> listener.openGiftType(userId, user.userName, 0)
                }
            }.show()
        }
    }
}
