/*
 * View bindings for the song and challenge pages' controls and info, the slot game screen, the
 * host's music panel and the background picker. The bind functions wrap views already in the
 * screen's hierarchy, such as included layouts, without inflating, while the inflate functions
 * create their layouts. In both cases each view is looked up once in the constructor, and a
 * missing id or a view of another type throws there.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.app.hero.ui.R

/** The song page's four controls (live_sing_controls). */
class LiveSingControlsBinding(private val rootView: View) : ViewBinding {
    /**
     * bind doesn't check which layout it was given; any view holding these four ids works.
     */
    val firstButton: Button = rootView.findViewById(R.id.first_button)
    val secondButton: Button = rootView.findViewById(R.id.second_button)
    val thirdButton: Button = rootView.findViewById(R.id.third_button)
    val fourthButton: Button = rootView.findViewById(R.id.fourth_button)
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = LiveSingControlsBinding(view)
    }
}

/** The song page's name and time (live_sing_info). */
class LiveSingInfoBinding(private val rootView: View) : ViewBinding {
    val songName: TextView = rootView.findViewById(R.id.song_name)
    val songTime: TextView = rootView.findViewById(R.id.song_time)
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = LiveSingInfoBinding(view)
    }
}

/** The challenge page's controls: its start button (button2). */
class SingControlsBinding(private val rootView: View) : ViewBinding {
    /**
     * Named button2 but found by R.id.second_button, the same id as LiveSingControlsBinding's
     * second control, so both bindings can wrap one view.
     */
    val button2: Button = rootView.findViewById(R.id.second_button)
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = SingControlsBinding(view)
    }
}

/** The challenge page's song info. */
class SingInfoBinding(private val rootView: View) : ViewBinding {
    /**
     * Holds no views, only the root it was given.
     */
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = SingInfoBinding(view)
    }
}

/** The slot game screen: the game's container and the close button (activity_slot_game). */
class ActivitySlotGameBinding(private val rootView: View) : ViewBinding {
    /**
     * Found as a Button, so close_button in the layout must be a Button or a subclass, or the
     * assignment throws ClassCastException.
     */
    val closeButton: Button = rootView.findViewById(R.id.close_button)
    override fun getRoot() = rootView

    companion object {
        /**
         * Inflated with no parent, as an activity's content view.
         */
        @JvmStatic
        fun inflate(inflater: android.view.LayoutInflater) = ActivitySlotGameBinding(inflater.inflate(R.layout.activity_slot_game, null))
    }
}

/** The host's music: the playlist, what plays, and the controls (fragment_host_music). */
class FragmentHostMusicBinding(private val rootView: View) : ViewBinding {
    /**
     * A ListView rather than a RecyclerView, so it takes a ListAdapter.
     */
    val list: android.widget.ListView = rootView.findViewById(R.id.list)
    val playing: TextView = rootView.findViewById(R.id.playing)
    val pause: Button = rootView.findViewById(R.id.pause)
    val stop: Button = rootView.findViewById(R.id.stop)
    val volume: android.widget.SeekBar = rootView.findViewById(R.id.volume)
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: android.view.LayoutInflater, parent: android.view.ViewGroup?, attach: Boolean) =
            FragmentHostMusicBinding(inflater.inflate(R.layout.fragment_host_music, parent, attach))
    }
}

/** The room background picker: the tip, the backgrounds and the apply button (activity_background_set). */
class ActivityBackgroundSetBinding(private val rootView: View) : ViewBinding {
    val tips: TextView = rootView.findViewById(R.id.tips)
    /**
     * A RadioGroup, so at most one of its direct radio buttons is checked at a time.
     */
    val backgrounds: android.widget.RadioGroup = rootView.findViewById(R.id.backgrounds)
    val apply: Button = rootView.findViewById(R.id.apply)
    override fun getRoot() = rootView

    companion object {
        /**
         * Inflated with no parent, as an activity's content view.
         */
        @JvmStatic
        fun inflate(inflater: android.view.LayoutInflater) = ActivityBackgroundSetBinding(inflater.inflate(R.layout.activity_background_set, null))
    }
}
