package databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.app.hero.ui.R

/** The song page's four controls (live_sing_controls). */
class LiveSingControlsBinding(private val rootView: View) : ViewBinding {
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
    val button2: Button = rootView.findViewById(R.id.second_button)
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = SingControlsBinding(view)
    }
}

/** The challenge page's song info. */
class SingInfoBinding(private val rootView: View) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun bind(view: View) = SingInfoBinding(view)
    }
}
