/*
 * Shows a text view titled with the param from its arguments; newInstance is how that argument
 * gets there.
 */
package fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.app.hero.ui.R

/** The slot game: its table, with the argument it was opened with. */
class SlotGameFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            id = R.id.slot_game
            // requireArguments throws for an instance made without newInstance, because nothing
            // else sets the arguments.
            text = getString(R.string.slot_game_title, requireArguments().getString(ARG_PARAM))
        }

    companion object {
        private const val ARG_PARAM = "param"

        /**
         * The param goes into the arguments bundle, so it survives the fragment being recreated.
         */
        fun newInstance(param: String) = SlotGameFragment().apply { arguments = Bundle().apply { putString(ARG_PARAM, param) } }
    }
}
