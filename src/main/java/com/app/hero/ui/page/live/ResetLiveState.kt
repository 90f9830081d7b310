/*
 * Clears the view model's live song state that PushLiveSongs fills through setSong.
 */
package com.app.hero.ui.page.live

internal suspend fun ResetLiveState(model: LiveViewModel) = model.liveSongState.clear()
