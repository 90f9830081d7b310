package fc

import android.content.Context
import android.view.View
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils

/** A number badge (c creates it, t sets the number, x shows or hides it). */
class a_2(val drawable: BadgeDrawable) {
    fun t(number: Int) {
        drawable.number = number
    }

    fun x(visible: Boolean) = drawable.setVisible(visible)

    companion object {
        fun c(context: Context) = a_2(BadgeDrawable.create(context))
    }
}

object b_2 {
    @androidx.annotation.OptIn(markerClass = [com.google.android.material.badge.ExperimentalBadgeUtils::class])
    fun a(badge: a_2, anchor: View) = BadgeUtils.attachBadgeDrawable(badge.drawable, anchor)
}
