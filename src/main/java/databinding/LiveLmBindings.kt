/*
 * View bindings for the mic-link panel: its seats, the join requests shown to the host, and the
 * panel around them. Several views use the platform ids android.R.id.text1, text2, button1 and
 * button2, so the layouts must declare them as @android:id rather than app ids. Each binding finds
 * its views once in its constructor, and a missing id throws there.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.app.hero.ui.R

/** A mic seat: avatar, mute badge, name and the host's remove button (seat_item). */
class SeatItemBinding(private val rootView: View) : ViewBinding {
    /**
     * Not based on SimpleAudienceItemBinding, so seat_item needs only these four ids, not the
     * audience row's name and level.
     */
    val userAvatar: ImageView = rootView.findViewById(R.id.user_avatar)
    val userMute: ImageView = rootView.findViewById(R.id.user_mute)
    val text1: TextView = rootView.findViewById(android.R.id.text1)
    val button1: Button = rootView.findViewById(android.R.id.button1)
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            SeatItemBinding(inflater.inflate(R.layout.seat_item, parent, attach))
    }
}

/** A request to join the mic: the member, accept and reject (item_lm_request). */
class ItemLmRequestBinding(rootView: View) : SimpleAudienceItemBinding(rootView) {
    /**
     * Adds two buttons to the base avatar, name and level, so item_lm_request must hold five ids.
     */
    val button1: Button = rootView.findViewById(android.R.id.button1)
    val button2: Button = rootView.findViewById(android.R.id.button2)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemLmRequestBinding(inflater.inflate(R.layout.item_lm_request, parent, attach))
    }
}

/** The mic-link panel: the seats, the member's button and text, the host's requests (fragment_live_lm). */
class FragmentLiveLmBinding(private val rootView: View) : ViewBinding {
    /**
     * lmList and list are two separate RecyclerViews, found by different ids in the same layout.
     */
    val lmList: RecyclerView = rootView.findViewById(R.id.lm_list)
    val text1: TextView = rootView.findViewById(android.R.id.text1)
    val button1: Button = rootView.findViewById(android.R.id.button1)
    val text2: TextView = rootView.findViewById(android.R.id.text2)
    val empty: View = rootView.findViewById(R.id.empty)
    val list: RecyclerView = rootView.findViewById(R.id.list)
    override fun getRoot() = rootView

    companion object {
        /**
         * Passes attach through to the inflater; when it is true, the root is the parent and the
         * lookups search all its children.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentLiveLmBinding(inflater.inflate(R.layout.fragment_live_lm, parent, attach))
    }
}
