/*
 * Screen state for the background picker: the page to open on, the loaded background data, a fixed
 * tips message, and flows for the audience preview, online count and queue size, which the view
 * collects.
 */
package com.app.hero.ui.page.live.backgroundSet

import com.app.hero.model.Track
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import kotlinx.coroutines.flow.Flow
import repository.BackgroundData

data class LiveBackgroundSetViewState(
    val initialPage: Int = 0,
    val decorateBg: BackgroundData = BackgroundData(),
    val chatMsgItem: LivePublicChatMsgItem,
    val userPreview: Flow<List<Track>>,
    val userCount: Flow<Int>,
    val songCount: Flow<Int>,
)
