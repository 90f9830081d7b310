/*
 * Shows a text result in a view already in the activity's layout and hides it on tap, reporting
 * both changes to the callback. The callback also decides whether the overlay may show at all.
 */
package overlay

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.app.hero.ui.R

/** What an overlay shows: its text. */
data class OverlayData(val text: String)

/**
 * Shows a result over the room screen, in the view that its stub inflated (reward_result_view);
 * a tap closes it.
 */
class LiveOverlayWindow(private val activity: Activity, private val callback: OverlayCallback) {
    interface OverlayCallback {
        fun onExecuted(isExecute: Boolean)
        fun onLayoutUpdated(v: View, params: WindowManager.LayoutParams)
        fun isOverlayAllowed(): Boolean
        fun onVisibilityChanged(isShow: Boolean)
    }

    fun show(data: OverlayData?, onClose: () -> Unit) {
        val view = activity.findViewById<View>(R.id.reward_result_view)
        // Nothing happens, and onClose never runs, when there is no data, the view isn't in the
        // layout, or the callback refuses.
        if (data == null || view == null || !callback.isOverlayAllowed()) return
        view.findViewById<TextView>(R.id.reward_text).text = data.text
        view.visibility = View.VISIBLE
        callback.onVisibilityChanged(true)
        // Each show replaces the previous click listener; the view is hidden before onClose runs.
        view.setOnClickListener {
            view.visibility = View.GONE
            callback.onVisibilityChanged(false)
            onClose()
        }
    }
}
