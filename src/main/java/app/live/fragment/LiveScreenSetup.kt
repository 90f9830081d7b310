/*
 * Shows a reward overlay while the live activity is resumed. The overlay is built lazily on the
 * first reward value: a view stub is inflated once and made to swallow touches, then a
 * LiveOverlayWindow is created that refuses to appear once the activity is finishing or released.
 * Each new distinct reward is shown through it, and its completion lambda sends a PauseEvent to
 * the view model.
 */
package app.live.fragment

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.flatMapLatest
import overlay.LiveOverlayWindow
import lifecycle.launchOnLifecycle

@SuppressLint("ClickableViewAccessibility")
fun LiveActivity.bindLiveScreen(viewModel: LiveViewModel) {
    // Lazy, because a ViewStub can be inflated only once; later values reuse the same overlay
    // instead of inflating again.
    val boxOverlay = lazy {
        findViewById<ViewStub>(R.id.reward_result_info).inflate().setOnTouchListener { _, _ ->
            true
        }
        LiveOverlayWindow(
            this@bindLiveScreen, object : LiveOverlayWindow.OverlayCallback {
                override fun onExecuted(isExecute: Boolean) {

                }

                override fun onLayoutUpdated(v: View, params: WindowManager.LayoutParams) {

                }

                override fun isOverlayAllowed(): Boolean {
                    return !isFinishing && !isReleased
                }

                override fun onVisibilityChanged(isShow: Boolean) {

                }
            })
    }
    launchOnLifecycle(Lifecycle.State.RESUMED) {
        // Switches to the roomReward flow of the latest state only when that flow changes, then
        // drops repeated equal rewards; collectLatest cancels a show still in progress when a
        // newer reward arrives.
        viewModel.uiState().distinctUntilChangedBy { it.roomReward }.flatMapLatest { it.roomReward }
            .distinctUntilChanged().collectLatest {
                boxOverlay.value.show(it.toOverlayData()) {
                    viewModel.sendEvent(LiveEvent.PauseEvent)
                }
            }
    }
}
