/*
 * Opens a member's page in the in-app browser by building one URL from the backend's base address
 * and the URL-encoded member id; the fragment and menu-action entry points both lead there.
 */
package common

import android.app.Activity
import androidx.fragment.app.Fragment
import api.ApiUrls
import com.app.hero.model.Track
import com.app.hero.ui.webview.WebViewOfBrowseActivity
import dialog.UserActionDialog
import java.net.URLEncoder

/** Opens members' pages, and carries out what their action menus choose. */
object UserNavigator {
    /** The member's page on the backend, in the app's browser. */
    @JvmStatic
    fun openUserPage(activity: Activity, user: String) =
        WebViewOfBrowseActivity.open(activity, ApiUrls.getInstance().defaultUrl + "page/user?user=" + URLEncoder.encode(user, "UTF-8"), 0)

    /**
     * Takes the id from the track; requireActivity throws IllegalStateException when the fragment
     * isn't attached.
     */
    fun openUserPage(fragment: Fragment, track: Track) = openUserPage(fragment.requireActivity(), track.userId)

    fun performUserAction(fragment: Fragment, type: String, userId: String?, carId: String?) {
        // Every action but GIFTS opens the member's page, and only when userId is given; GIFTS or
        // a null userId does nothing.
        if (type != UserActionDialog.GIFTS && userId != null) openUserPage(fragment.requireActivity(), userId)
    }
}
