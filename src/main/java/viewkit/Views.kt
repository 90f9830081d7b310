/*
 * Detaches a view from its parent, if that parent is a ViewGroup.
 */
package viewkit

import android.view.View
import android.view.ViewGroup

fun View.removeFromParent() = (parent as? ViewGroup)?.removeView(this)
