/*
 * Holds the chat partner's profile, with level 0 and offline by default.
 */
package com.app.hero.ui.page.live.audience

import com.app.hero.model.UserProfile

data class LivePrivateChatViewState(
    val chatUser: UserProfile,
    val userLevel: Int = 0,
    val online: Boolean = false
)
