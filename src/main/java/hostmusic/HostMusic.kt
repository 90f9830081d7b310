/*
 * Factories for the host music dependency and its view model's class name, plus empty fragments
 * for the host, profile and room screens.
 */
package hostmusic

import androidx.fragment.app.Fragment

/** The host music screen's backend calls, as its view model is handed them. */
class SingDependency

object SingDependencyProvider {
    @JvmStatic
    fun create() = SingDependency()
}

object RepositoryNameProvider {
    @JvmStatic
    fun getName() = "com.app.hero.ui.page.live.compere.hostMusic.HostMusicViewModel"
}

/** The host's, profile and room screens. */
class HostFragment : Fragment()

class ProfileFragment : Fragment()

class RoomFragment : Fragment()
