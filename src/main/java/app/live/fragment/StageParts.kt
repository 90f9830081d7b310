/*
 * Holds stage helpers: a bold shadowed text style and its removal, opening a member's page, and
 * keeping a lyric view in step with playback from the activity's LiveViewModel.
 */
package app.live.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.app.hero.model.Track
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.utils.LiveLyricView
import common.UserNavigator
import kotlinx.coroutines.flow.collectLatest
import lifecycleext.launchWhen

/** The mic-link list on the stage: the seats. */
typealias LmAdapter = MicSeatAdapter

/** The stage's texts over a stage background: bold white with a shadow. */
fun TextView.applyStageTextStyle() {
    setTextColor(Color.WHITE)
    // Keeps the current family and only adds bold.
    setTypeface(typeface, Typeface.BOLD)
    setShadowLayer(4f, 0f, 1f, Color.BLACK)
}

fun TextView.clearStageTextStyle() {
    // Drops the bold and the shadow but not the colour, which setStageTextColor then sets.
    setTypeface(Typeface.create(typeface, Typeface.NORMAL))
    setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
}

fun TextView.setStageTextColor(color: Int) {
    clearStageTextStyle()
    setTextColor(color)
}

/** Opens a member's page from the stage. */
object UserPageNavigator {
    fun Fragment.openUserPage(user: Track) = UserNavigator.openUserPage(this, user)
}

/** Keeps a lyric view on the playback position of the room's song. */
object LyricSync {
    fun attach(view: LiveLyricView, fragment: Fragment) {
        fragment.viewLifecycleOwner.launchWhen(Lifecycle.State.STARTED) {
            // Taken from the activity, so it is the instance that the activity's other fragments
            // share.
            val viewModel = androidx.lifecycle.ViewModelProvider(fragment.requireActivity())[LiveViewModel::class.java]
            viewModel.uiState.value.livePosition.collectLatest { position ->
                val start = viewModel.uiState.value.currentSong?.timeOffset ?: 0f
                // Offsets by the song's start: position 12.5 with timeOffset 2.5 shows 10, a
                // position before the offset stays at 0, and untimed lyrics are not moved.
                if (view.isTimed()) view.updatePosition((position - start).coerceAtLeast(0f))
            }
        }
    }
}
