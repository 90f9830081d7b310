/*
 * Shows the current private chat partner on screen and passes alerts from the same view model on
 * to the screen. While the lifecycle is at least STARTED, each emitted state is unpacked into
 * online flag, name, avatar and level and handed to the subclass.
 */
package com.app.hero.ui.page.live.audience

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import com.app.hero.ui.page.live.collectAlerts
import kotlinx.coroutines.flow.collectLatest
import t1.launchIn

/**
 * Base activity that observes the private chat partner and renders their info.
 */
abstract class LivePrivateChatHostActivity : AudienceHiltActivity() {
    /**
     * Subclasses draw the partner from these four values, and this may run again each time the
     * view model emits a state.
     */
    protected abstract fun showUserInfo(
        isOnline: Boolean,
        userName: String,
        userAvatar: String,
        userLevel: Int
    )

    private val viewModel by viewModels<LivePrivateChatViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Collection is tied to the STARTED lifecycle state.
        launchIn(Lifecycle.State.STARTED) {
            viewModel.observeState().collectLatest { state ->
                showUserInfo(
                    state.online,
                    state.chatUser.userName,
                    state.chatUser.userAvatar,
                    state.userLevel,
                )
            }
        }
        // Alerts are collected next to the state collection, from the same view model instance.
        collectAlerts(
            viewModel
        )
    }
}
