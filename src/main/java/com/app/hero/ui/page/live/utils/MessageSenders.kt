package com.app.hero.ui.page.live.utils

import com.app.hero.model.HostType
import com.app.hero.model.LiveSong

/** The room message senders' base, as RoomMessageSender and the notifiers name it. */
typealias BaseMessageSender = LiveMessageBase

/** Sends room messages with their flags: LiveSessionFacade. */
typealias MessageDispatcher = LiveSessionFacade

/** The song's mic mode, as the notices read it. */
val LiveSong.hostType: HostType get() = micType
