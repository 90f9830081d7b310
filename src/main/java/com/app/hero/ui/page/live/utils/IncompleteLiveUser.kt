/*
 * Wraps a Track, delegating every member except isIncomplete, which always returns true.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.Track

data class IncompleteLiveUser(private val data: Track) : Track by data {
    override fun isIncomplete(): Boolean = true
}
