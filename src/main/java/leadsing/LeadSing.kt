/*
 * Factories for the lead-singing dependency and its view model's literal class name, plus an empty
 * mic fragment.
 */
package leadsing

import androidx.fragment.app.Fragment

/** The lead-singing screen's backend calls, as its view model is handed them. */
class LeadSingDependency

object LeadSingDependencyProvider {
    @JvmStatic
    fun create() = LeadSingDependency()
}

object LeadSingNameProvider {
    @JvmStatic
    fun getName() = "com.app.hero.ui.page.live.leadSing.LeadSingViewModel"
}

/** The mic screen. */
class MicFragment : Fragment()
