package fragments

import androidx.fragment.app.Fragment
import dagger.hilt.android.internal.managers.FragmentComponentManager

/** A fragment injected from its activity's component: it holds its own fragment component. */
abstract class InjectableFragment : Fragment(), ei.c_2 {
    private val componentManager by lazy { FragmentComponentManager(this) }

    override fun c0(): Any = componentManager.generatedComponent()

    protected abstract fun injectFragment()
}
