package scope

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import lifecycleext.launchWhen

/** Runs the block each time the fragment's view reaches the state. */
fun Fragment.launchWhen(state: Lifecycle.State, block: suspend CoroutineScope.() -> Unit) =
    viewLifecycleOwner.launchWhen(state, block)
