/*
 * A contract for room user statistics that adds nullable counters and a title id to TextInfo and
 * PayloadKind.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.TextInfo

interface RoomUserStats : TextInfo, PayloadKind {

    val levelRank: Int?
    val score: Float?
    val coins: Int?
    val giftCount: Int?
    val fansCount: Int?
    val seatCount: Int?

    val titleId: Int?

}
