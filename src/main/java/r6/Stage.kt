package r6

import android.app.Dialog
import android.widget.ImageView
import android.app.AlertDialog
import androidx.fragment.app.Fragment
import com.app.hero.model.UserInfo2
import com.app.hero.ui.page.live.utils.OkeLiveSdk
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import extensions.DialogHolderFragment

/** A button's state, as the drawer gives it. */
typealias ButtonState = common.UiState

typealias SpaceItemDecoration = extensions.SpaceItemDecoration

/** The exit dialog of the room. */
typealias ExitDialog = DialogHolderFragment

fun Fragment.lazyRequestManager(fragment: Fragment) = lazy { Glide.with(fragment) }

/** The singer's avatar, round; the ratio, animation and delay of the animated one are left to the image. */
fun UserInfo2.loadAvatar(requestManager: RequestManager, view: ImageView, ratio: Float, animated: Boolean, delayMillis: Long) {
    requestManager.load(userAvatar).circleCrop().into(view)
}

/** The singer's level icon, from the room's level config. */
fun UserInfo2.loadLevelIcon(requestManager: RequestManager, view: ImageView) {
    requestManager.load(OkeLiveSdk.instance?.getLevelInfo(userLevel)?.icon?.ifEmpty { null }).into(view)
}

/** The exit dialog: the message under its title; the left button leaves, the right one stays. */
fun ExitDialog.create(
    messageText: String, titleTextRes: Int, leftButtonTextRes: Int, rightButtonTextRes: Int,
    onRightButton: () -> Unit, onLeftButton: () -> Unit,
): Dialog = AlertDialog.Builder(requireContext()).setTitle(titleTextRes).setMessage(messageText)
    .setNegativeButton(leftButtonTextRes) { _, _ -> onLeftButton() }
    .setPositiveButton(rightButtonTextRes) { _, _ -> onRightButton() }.create()
