/*
 * RoomMember and Member are two names for RoomUser; LiveUser names Track.
 */
package com.app.hero.model

import com.app.hero.ui.page.live.utils.RoomUser

/** A member of the room, as the audience lists name it. */
typealias RoomMember = RoomUser

typealias Member = RoomUser

/** A user shown in a room's previews. */
typealias LiveUser = Track
