/*
 * Declares a nullable GiftMessage that implementers supply as their source.
 */
package com.app.hero.ui.page.live.utils

import gift.GiftMessage

interface RoomSongSource {
    val source: GiftMessage?
}
