/*
 * Exposes the mic-seat adapter under the name the AI challenge uses, and gives it a member-page
 * opener.
 */
package components

import androidx.fragment.app.Fragment
import app.live.fragment.MicSeatAdapter
import com.app.hero.ui.page.live.utils.LmState
import com.bumptech.glide.RequestManager

/** The AI challenge's mic-link list: the seats; tapping one asks to join. */
typealias LmAdapter = MicSeatAdapter

/**
 * A function named like the alias, so callers write LmAdapter(...) as if calling a constructor; it
 * builds a MicSeatAdapter directly.
 */
fun LmAdapter(glideRequestManager: RequestManager, lmState: LmState, onJoinClick: () -> Unit) =
    MicSeatAdapter(glideRequestManager, lmState) { onJoinClick() }

/** Opens a member's page. */
object UserNavigator {
    /**
     * requireActivity throws IllegalStateException when the fragment isn't attached.
     */
    fun openUser(fragment: Fragment, userId: String) = common.UserNavigator.openUserPage(fragment.requireActivity(), userId)
}
