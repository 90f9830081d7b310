/*
 * Aliases and small types that let room code use the engine's names: the base sender, dispatcher,
 * song queue, message, music and mic-link state, playlist and user role each map to one existing
 * type. MsgFlags reads its delivery flags from LiveSessionFacade, and the file also declares the
 * listeners for system messages and gifts and the contract of the mini-game controller.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.HostType
import com.app.hero.model.LiveSong

/** The room message senders' base, as RoomMessageSender and the notifiers name it. */
typealias BaseMessageSender = LiveMessageBase

/** Sends room messages with their flags: LiveSessionFacade. */
typealias MessageDispatcher = LiveSessionFacade

/** The song's mic mode, as the notices read it. */
val LiveSong.hostType: HostType get() = micType

/** The room's song queue, as its screens read it. */
typealias SongQueue = List<com.app.hero.model.LiveSong>

/** A room message as the engine sends it. */
typealias RoomMsg = LiveMessage

/** The background music's state, as the engine names it. */
typealias BgMusicState = CompereState

/** The mic-link state of the current song, as the engine names it. */
typealias SessionState = LmState

/** How a message is delivered: built locally for each member (local), sent to the room (remote). */
object MsgFlags {
    /**
     * A getter, so the facade is asked again on every read rather than cached.
     */
    val local get() = LiveSessionFacade.getFlagA()
    val remote get() = LiveSessionFacade.getFlagB()
}

/** How a message is processed: a member's own message coming back from the room is dropped. */
object LiveMsgFlag {
    const val IGNORE_SELF = 0x04
}

/** Hears the room's system messages. */
fun interface LiveMessageListener {
    /**
     * A fun interface, so a Kotlin lambda can stand in for a listener; GiftHandler works the same
     * way.
     */
    fun onMessage(message: LiveMessage)
}

/** Hears the gifts given in the room as they arrive. */
fun interface GiftHandler {
    fun onGift(message: LiveMessage)
}

/** The room's mini game: its state, and the game data the room sends it. */
interface LiveGameController {
    /**
     * A StateFlow, so a collector gets the current game state at once and then each change.
     */
    val state: kotlinx.coroutines.flow.StateFlow<GameState>
    fun onData(data: ByteArray)
    suspend fun open()
    suspend fun close()
    suspend fun pause()
    suspend fun resume()
    suspend fun select(id: Int)
}

/** The host's background-music playlist, as the engine names it. */
typealias LiveController = LivePlaylistController

/** A user's role in the room, as the engine names it. */
typealias LiveUserState = UserRole
