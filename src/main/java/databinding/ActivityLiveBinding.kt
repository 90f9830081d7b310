/*
 * Binds the live-room screen's views once: inflate creates the layout without a parent, and the
 * constructor finds each view. A layout that lacks one of the ids throws at construction, because
 * findViewById's null is assigned to a non-null Kotlin type.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.app.hero.ui.R

/** The room screen: its name and online count over the stage and the mic-link panel (activity_live). */
class ActivityLiveBinding(private val rootView: View) : androidx.viewbinding.ViewBinding {
    val roomName: TextView = rootView.findViewById(R.id.room_name)
    val onlineCount: TextView = rootView.findViewById(R.id.online_count)
    val drawer: androidx.drawerlayout.widget.DrawerLayout = rootView.findViewById(R.id.drawer)
    val chatList: androidx.recyclerview.widget.RecyclerView = rootView.findViewById(R.id.chat_list)
    override fun getRoot() = rootView

    companion object {
        /**
         * With a null parent, the root's XML layout params are not applied until the view is
         * attached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityLiveBinding(inflater.inflate(R.layout.activity_live, null))
    }
}
