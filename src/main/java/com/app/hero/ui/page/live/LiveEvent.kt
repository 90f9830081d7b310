/*
 * Declares the closed set of events the live room page reacts to, including room lifecycle, chat
 * and AI messages, input, media and navigation. A nested LmEvent branch groups the Lm events, and
 * those events are still LiveEvents. Because the interface is sealed, a `when` over LiveEvent
 * without an else branch must cover every subtype.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.SongItem
import com.app.hero.model.UserProfile
import com.app.hero.ui.page.live.LiveInfo

sealed interface LiveEvent {
    object DismissEvent : LiveEvent
    object RefreshEvent: LiveEvent
    data class Reconnect(
        val roomId: Int
    ) : LiveEvent

    object CloseEvent: LiveEvent

    data class SendMsg(
        val msg: String
    ) : LiveEvent

    data class SendAIQAMsg(val msg: String, val userIds: List<Int>) : LiveEvent
    object StartEvent : LiveEvent

   /**
    * Handlers can match LmEvent as a single case before branching on its members.
    */
   sealed interface LmEvent : LiveEvent
    data class LmSwitch(val lmOn: Boolean): LmEvent
    object LmCancelEvent: LmEvent

    data class LmAccept(val userId: Long): LmEvent
    data class LmExit(val userId: Long): LmEvent
    data class LmMute(val allMute: Boolean, val mute: Boolean): LmEvent

    object LmStartEvent : LmEvent

    class ShowInputTextEvent(val text: String, val isEmoji: Boolean, val inType: Int) : LiveEvent
    object EmptyEvent : LiveEvent
    data class LiveInfoUpdated(val info: LiveInfo) : LiveEvent
    data class TagUser(val info: UserProfile) : LiveEvent
    object BackEvent : LiveEvent
    object ShareEvent : LiveEvent
    object HideEvent : LiveEvent
    object ExitEvent : LiveEvent
    /**
     * This is a plain class, so equality is by identity, and two instances wrapping the same
     * lambda are not equal. The callback may be null.
     */
    class CallbackEvent(val callback: (() -> Unit)? = null): LiveEvent
    class UserRefEvent(val userId: Long): LiveEvent
    object PauseEvent : LiveEvent
    object OpenEvent : LiveEvent
    object MuteEvent : LiveEvent
    object UnmuteEvent : LiveEvent
    class WebViewEvent(val showFullWebView: Boolean) : LiveEvent
    /**
     * The song defaults to null when none is given.
     */
    class SongEvent(val song: SongItem? = null) : LiveEvent
}
