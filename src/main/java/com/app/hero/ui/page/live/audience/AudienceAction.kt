/*
 * Actions the audience view model receives: a user id, or a menu choice for one listed track.
 */
package com.app.hero.ui.page.live.audience

import com.app.hero.model.Track

sealed interface AudienceAction {

    class UserIdAction(val userId: Long) : AudienceAction

    class MenuItemAction(
        val menu: AudienceMenuItem,
        val item: Track,
        val index: Int,
        val lastIndex: Int
    ) : AudienceAction
}
