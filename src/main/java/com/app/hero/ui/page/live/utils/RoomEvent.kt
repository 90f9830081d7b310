/*
 * Sealed set of room events. Singleton objects stand for plain changes such as kick, ban, close,
 * mute, join and leave. Classes carry data: a password, an error, a reward, a version and time, or
 * a policy type and action. VersionTime keeps its version private, so only time is readable from
 * outside.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.Reward

sealed interface RoomEvent {
    object Kicked  : RoomEvent
    object Banned  : RoomEvent
    object Closed  : RoomEvent
    object Muted   : RoomEvent
    class PasswordSet(val pwd: String): RoomEvent
    class ErrorEvent(val throwable: Throwable): RoomEvent
    class VersionTime(private val version: String?, val time: Int): RoomEvent
    object Ready   : RoomEvent
    class PayableEvent(val payable: Reward): RoomEvent
    object Joined: RoomEvent
    object Left: RoomEvent
    /** The room's policy must be agreed to before entering. */
    class Policy(val type: Int, val action: String?): RoomEvent
}
