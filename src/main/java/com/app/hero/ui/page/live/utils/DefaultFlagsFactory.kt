/*
 * Produces a fresh default RoomMsgSet each time it is invoked.
 */
package com.app.hero.ui.page.live.utils

internal object DefaultFlagsFactory : () -> RoomMsgSet {
    override fun invoke(): RoomMsgSet = RoomMsgSet()
}
