/*
 * Returns a fixed view-model class name as text, and declares an empty ranking fragment.
 */
package compere

import androidx.fragment.app.Fragment

object RoomNameProvider {
    @JvmStatic
    fun getName() = "com.app.hero.ui.page.live.compere.CompereViewModel"
}

/** The host's ranking. */
class RankFragment : Fragment()
