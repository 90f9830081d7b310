/*
 * A base fragment that builds its Hilt FragmentComponentManager lazily, on the first
 * generatedComponent call, and leaves injectFragment to its subclasses.
 */
package fragments

import androidx.fragment.app.Fragment
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/** A fragment injected from its activity's component: it holds its own fragment component. */
abstract class InjectableFragment : Fragment(), GeneratedComponentManager<Any> {
    private val componentManager by lazy { FragmentComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    protected abstract fun injectFragment()
}
