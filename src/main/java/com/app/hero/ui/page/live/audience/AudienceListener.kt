/*
 * Callbacks from audience adapters: incomplete rows by uid, and row taps.
 */
package com.app.hero.ui.page.live.audience

import com.app.hero.model.Track

interface AudienceListener {
    fun onUserEntered(id: Long)
    fun onUserClicked(user: Track)
}
