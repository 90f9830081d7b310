/*
 * Wraps a room member as an audience row, passing every Track call to the member except the
 * incomplete check.
 */
package com.app.hero.ui.page.live.audience

import com.app.hero.model.RoomMember
import com.app.hero.model.Track

/** A member of the audience, and whether it is singing now. */
data class AudienceItem(val member: RoomMember, val singerIds: List<Long>) : Track by member {
    /**
     * True when the member's uid is in singerIds, so an empty list means no one in the audience
     * sings.
     */
    val isSinging: Boolean get() = member.uid in singerIds

    /** A member the room knows only by id: their profile is still to be loaded. */
    override fun isIncomplete(): Boolean = member.userName.isEmpty()
}
