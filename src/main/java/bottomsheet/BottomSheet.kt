/*
 * Supplies the bottom sheet's view model with a new dependency object on each create call and with
 * its fully qualified class name as a key.
 */
package bottomsheet

import androidx.fragment.app.Fragment

/** The bottom sheet's backend calls, as its view model is handed them. */
class LiveBottomSheetDependency

object LiveBottomSheetDependencyProvider {
    @JvmStatic
    fun create() = LiveBottomSheetDependency()
}

object BottomSheetNameProvider {
    @JvmStatic
    fun getName() = "com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel"
}

/** The gift sheet. */
class GiftFragment : Fragment()
