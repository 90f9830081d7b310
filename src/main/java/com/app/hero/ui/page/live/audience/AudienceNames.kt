/*
 * Gives TextInfo's fields the names the audience screens use, and declares the injection method
 * for LivePrivateChatHostActivity.
 */
package com.app.hero.ui.page.live.audience

import com.app.hero.model.TextInfo

/** A member's texts, as the audience screens name them. */
internal val TextInfo.name get() = title
internal val TextInfo.subName get() = subtitle
internal val TextInfo.desc get() = description
internal val TextInfo.tag get() = label

interface LivePrivateChatHostActivityInjector {
    fun injectLivePrivateChatHostActivity(activity: LivePrivateChatHostActivity)
}
