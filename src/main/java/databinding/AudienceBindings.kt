/*
 * View bindings for the audience, ranking, chat and queue rows and the lists that hold them, each
 * finding its views once in the constructor so that view holders reuse the fields.
 * SimpleAudienceItemBinding finds the avatar, name and level, and the row bindings extend it. Each
 * subclass layout must therefore hold those three ids besides its own, and the base lookups run
 * before the subclass's. A missing id throws at construction, since findViewById's null is
 * assigned to a non-null type.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.app.hero.ui.R

/** An audience row without the vehicle (simple_audience_item). */
open class SimpleAudienceItemBinding(private val rootView: View) : ViewBinding {
    /**
     * Open so the row bindings below reuse these three lookups; they search whatever layout the
     * subclass inflated.
     */
    val userAvatar: ImageView = rootView.findViewById(R.id.user_avatar)
    val userName: TextView = rootView.findViewById(R.id.user_name)
    val userLevel: ImageView = rootView.findViewById(R.id.user_level)
    override fun getRoot() = rootView

    companion object {
        /**
         * Passes attach through to the inflater; when it is true, inflate returns parent itself,
         * so getRoot gives the parent and the lookups search all its children.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            SimpleAudienceItemBinding(inflater.inflate(R.layout.simple_audience_item, parent, attach))
    }
}

/** An audience row: avatar, name, level and vehicle (audience_item). */
class AudienceItemBinding(rootView: View) : SimpleAudienceItemBinding(rootView) {
    val userVehicle: ImageView = rootView.findViewById(R.id.user_vehicle)

    /**
     * Each subclass declares its own inflate, since a companion function isn't inherited and the
     * base one would inflate simple_audience_item.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            AudienceItemBinding(inflater.inflate(R.layout.audience_item, parent, attach))
    }
}

/** The audience list with its empty view (fragment_audience). */
class FragmentAudienceBinding(private val rootView: View) : ViewBinding {
    val list: RecyclerView = rootView.findViewById(R.id.list)
    val empty: View = rootView.findViewById(R.id.empty)
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentAudienceBinding(inflater.inflate(R.layout.fragment_audience, parent, attach))
    }
}

/** The song priority screen: its top bar and list (activity_priority). */
class ActivityPriorityBinding(private val rootView: View) : ViewBinding {
    val list: RecyclerView = rootView.findViewById(R.id.list)
    override fun getRoot() = rootView

    companion object {
        /**
         * Inflated with no parent, as an activity's content; the root's XML layout params are left
         * out until it is attached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityPriorityBinding(inflater.inflate(R.layout.activity_priority, null))
    }
}

/** A screen's top bar: the close button and the title. */
class TopBarBinding(private val rootView: View) : ViewBinding {
    val closeButton: View = rootView.findViewById(R.id.close_button)
    val title: TextView = rootView.findViewById(R.id.title)
    override fun getRoot() = rootView

    companion object {
        /**
         * Wraps a view that is already inflated, such as an included bar, without inflating
         * anything; both ids must be inside it.
         */
        @JvmStatic
        fun bind(view: View) = TopBarBinding(view)
    }
}

/** The song ranking and audience list (audience_list). */
class AudienceListBinding(private val rootView: RecyclerView) : ViewBinding {
    /**
     * The layout's root is the list itself, so list and getRoot give the same view.
     */
    val list: RecyclerView = rootView
    override fun getRoot() = rootView

    companion object {
        /**
         * With attach true, inflate returns parent instead of the inflated list, so the cast
         * throws ClassCastException unless parent is itself a RecyclerView.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            AudienceListBinding(inflater.inflate(R.layout.audience_list, parent, attach) as RecyclerView)
    }
}

/** An audience row of the song ranking's list: with the member's role and song (item_audience). */
class ItemAudienceBinding(rootView: View) : SimpleAudienceItemBinding(rootView) {
    /**
     * Found after the base avatar, name and level, so item_audience must hold all five ids.
     */
    val userRole: TextView = rootView.findViewById(R.id.user_role)
    val songName: TextView = rootView.findViewById(R.id.song_name)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemAudienceBinding(inflater.inflate(R.layout.item_audience, parent, attach))
    }
}

/** A queue song's row: rank, singer, tags, title, priority badge and wave (item_song_rank). */
class ItemSongRankBinding(rootView: View) : SimpleAudienceItemBinding(rootView) {
    /**
     * These seven lookups follow the base three, so item_song_rank must hold all ten ids; the two
     * tags are plain Views.
     */
    val rank: TextView = rootView.findViewById(R.id.rank)
    val offlineTag: View = rootView.findViewById(R.id.offline_tag)
    val userRole: TextView = rootView.findViewById(R.id.user_role)
    val youtubeTag: View = rootView.findViewById(R.id.youtube_tag)
    val songTitle: TextView = rootView.findViewById(R.id.song_title)
    val songHonor: TextView = rootView.findViewById(R.id.song_honor)
    val songWave: ImageView = rootView.findViewById(R.id.song_wave)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemSongRankBinding(inflater.inflate(R.layout.item_song_rank, parent, attach))
    }
}

/** A chat row (item_chat_message). */
class ItemChatMessageBinding(rootView: View) : SimpleAudienceItemBinding(rootView) {
    val userRole: TextView = rootView.findViewById(R.id.user_role)
    val content: TextView = rootView.findViewById(R.id.content)
    val text1: View = rootView.findViewById(android.R.id.text1)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemChatMessageBinding(inflater.inflate(R.layout.item_chat_message, parent, attach))
    }
}
