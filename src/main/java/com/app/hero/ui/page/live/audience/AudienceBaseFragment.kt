/*
 * Base class for audience screens in a live room: it shares the live-info, audience and
 * bottom-sheet view models with the host activity, opens a user action dialog for any TextInfo,
 * and passes window insets down to subclasses. onViewCreated installs a listener that hands the
 * navigation-bar bottom inset to applyNavigationInsets each time insets are applied. Subclasses
 * call showUserProfile or onUserNameClick with a Track, and chosen dialog actions go back through
 * UserNavigator with this fragment as host.
 */
package com.app.hero.ui.page.live.audience

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.app.hero.model.TextInfo
import com.app.hero.model.Track
import com.app.hero.ui.page.live.LiveInfoViewModel
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
import com.bumptech.glide.RequestManager
import common.UserNavigator
import dialog.UserActionDialog
import extensions.navigationBarsBottom
import extensions.requestManager

/**
 * Base fragment for audience-related screens.
 * Provides common functionality for user profile navigation and user actions.
 */
abstract class AudienceBaseFragment : Fragment() {

    // ========================================
    // ViewModels
    // ========================================

    private val liveInfoViewModel: LiveInfoViewModel by activityViewModels()
    /**
     * activityViewModels gives one instance per activity, so every audience fragment in the same
     * activity sees the same state.
     */
    protected val audienceViewModel: AudienceViewModel by activityViewModels()
    protected val bottomSheetViewModel: LiveBottomSheetViewModel by activityViewModels()

    protected val glide: RequestManager by requestManager()

    // ========================================
    // UI Helpers
    // ========================================

    protected fun TextInfo.showUserMenu(
        userId: String
    ) {
        // The car id is read from the live info's current value when the menu opens, so later
        // changes do not reach a dialog that is already showing.
        val carId = liveInfoViewModel.liveInfo.value.userCarId

        // Whatever action the dialog reports is passed on to UserNavigator, with this fragment as
        // host.
        UserActionDialog(
            requireActivity(),
            label = this.name,
            subtitle = this.subName,
            description = this.desc,
            tag = this.tag,
            carId = carId,
            userId = userId,
            consumer = { type: String, s: String?, arg3: String? ->
                UserNavigator.performUserAction(this@AudienceBaseFragment, type, s, arg3)
            },
        ).show()

    }

    // ========================================
    // Insets Handling
    // ========================================

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclasses do not register their own insets listener; they only implement
        // applyNavigationInsets, which may run many times.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insetsCompat: WindowInsetsCompat ->
            applyNavigationInsets(insetsCompat.navigationBarsBottom, insetsCompat)
            // The insets are returned unchanged.
            insetsCompat
        }
    }

    /**
     * Called with the bottom navigation bar inset whenever window insets are applied to the view.
     */
    protected abstract fun applyNavigationInsets(navigationBarsBottom: Int, insetsCompat: WindowInsetsCompat)

    // ========================================
    // User Navigation and Actions
    // ========================================

    protected fun showUserProfile(track: Track) {
        UserNavigator.openUserPage(this, track)
    }

    protected fun onUserNameClick(track: Track) {
        // Track acts as the TextInfo receiver, so the menu shows the track's name, subName, desc
        // and tag for the track's user.
        track.showUserMenu(   track.userId)
    }
}
