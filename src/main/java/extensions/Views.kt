/*
 * View helpers for the live screens: inflaters, Glide loads of a Track's avatar and level icon,
 * insets, lazily made request managers, a spacing decoration and small dialog builders. Every
 * Track binder ends in loadAvatar or loadLevelIcon, which round-crop the avatar and look the level
 * icon up in the SDK's level config.
 */
package extensions

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.app.hero.model.Track
import com.app.hero.ui.page.live.utils.OkeLiveSdk
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

val ViewGroup.inflater: LayoutInflater get() = LayoutInflater.from(context)

/** The member's avatar, round. */
fun Track.bindAvatar(glide: RequestManager, view: ImageView) = glide.loadAvatar(userAvatar, view)

/** The member's level icon, from the room's level config. */
fun Track.bindLevel(glide: RequestManager, view: ImageView) = glide.loadLevelIcon(level, view)

/** An avatar, round. */
fun RequestManager.loadAvatar(url: String, view: ImageView) {
    load(url).circleCrop().into(view)
}

/** The icon of the level in the room's level config; none when the level has none. */
fun RequestManager.loadLevelIcon(level: Int, view: ImageView) {
    // A missing SDK instance, level entry or icon, and an empty icon, all reach Glide as a null
    // model.
    load(OkeLiveSdk.instance?.getLevelInfo(level)?.icon?.ifEmpty { null }).into(view)
}

/**
 * The bottom inset of the navigation bars in pixels, or zero where they take none.
 */
val WindowInsetsCompat.navigationBarsBottom: Int get() = getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

fun Fragment.requestManager(): Lazy<RequestManager> = lazyGlide()

/** The member's avatar, as the mic seats bind it. */
@JvmName("bindTrackAvatar")
fun bindAvatar(track: Track, glide: RequestManager, view: ImageView) = track.bindAvatar(glide, view)

/** The badge beside a member's avatar: their level. */
fun Track.bindAvatarDecor(glide: RequestManager, view: ImageView) = bindLevel(glide, view)

/**
 * Glide.with runs only on the first read, so the fragment has to be attached by then; the request
 * manager follows the fragment's lifecycle.
 */
fun Fragment.lazyGlide(): Lazy<RequestManager> = lazy { Glide.with(this) }

/** Even spacing between a list's items. */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Half the space on every side adds up to the full space between neighbours: space 16
        // gives 8 per side, 16 between items and 8 at the edges.
        outRect.set(space / 2, space / 2, space / 2, space / 2)
    }
}

/** A dialog fragment that shows the dialog its builder makes. */
class DialogHolderFragment(private val build: DialogHolderFragment.() -> Dialog) : DialogFragment() {
    /**
     * Runs the builder with this fragment as receiver each time a dialog is made.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = build()
}

/** A message with a confirm and a cancel button; confirming runs onPositive. */
fun DialogFragment.buildDialog(messageRes: Int, positiveRes: Int, negativeRes: Int, onPositive: () -> Unit): Dialog =
    AlertDialog.Builder(requireContext()).setMessage(messageRes).setPositiveButton(positiveRes) { _, _ -> onPositive() }
        .setNegativeButton(negativeRes, null).create()

val android.content.Context.inflater: LayoutInflater get() = LayoutInflater.from(this)

fun buildAlertDialog(context: android.content.Context, style: Int, build: AlertDialog.Builder.() -> Unit): AlertDialog =
    uikit.buildAlertDialog(context, style, build)

/** The figure show's picture in its frame. */
fun bind(image: model.ImageInfo, context: android.content.Context, frame: android.widget.FrameLayout) {
    // Each call adds a new ImageView to the frame and loads the url into it through the context's
    // Glide.
    val view = ImageView(context)
    frame.addView(view)
    Glide.with(context).load(image.imageUrl).into(view)
}
