/*
 * Links the drawer and exit screens to shared extensions: type aliases, Glide loaders for a
 * singer's avatar and level icon, and a two-button exit dialog.
 */
package r6

import android.app.Dialog
import android.widget.ImageView
import android.app.AlertDialog
import androidx.fragment.app.Fragment
import com.app.hero.model.UserInfo2
import com.bumptech.glide.RequestManager
import extensions.DialogHolderFragment
import extensions.lazyGlide
import extensions.loadAvatar
import extensions.loadLevelIcon

/** A button's state, as the drawer gives it. */
typealias ButtonState = common.UiState

typealias SpaceItemDecoration = extensions.SpaceItemDecoration

/** The exit dialog of the room. */
typealias ExitDialog = DialogHolderFragment

/**
 * Uses the fragment passed in, not the receiver.
 */
fun Fragment.lazyRequestManager(fragment: Fragment) = fragment.lazyGlide()

/** The singer's avatar, round; the ratio, animation and delay of the animated one are left to the image. */
fun UserInfo2.loadAvatar(requestManager: RequestManager, view: ImageView, ratio: Float, animated: Boolean, delayMillis: Long) =
    requestManager.loadAvatar(userAvatar, view)

/** The singer's level icon, from the room's level config. */
fun UserInfo2.loadLevelIcon(requestManager: RequestManager, view: ImageView) = requestManager.loadLevelIcon(userLevel, view)

/** The exit dialog: the message under its title; the left button leaves, the right one stays. */
fun ExitDialog.create(
    messageText: String, titleTextRes: Int, leftButtonTextRes: Int, rightButtonTextRes: Int,
    onRightButton: () -> Unit, onLeftButton: () -> Unit,
): Dialog = AlertDialog.Builder(requireContext()).setTitle(titleTextRes).setMessage(messageText)
    .setNegativeButton(leftButtonTextRes) { _, _ -> onLeftButton() }
    .setPositiveButton(rightButtonTextRes) { _, _ -> onRightButton() }.create()
