package lifecycle

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import lifecycleext.launchWhen

/** Runs the block each time the fragment's view reaches the state. */
fun Fragment.launchRepeatOn(state: Lifecycle.State, block: suspend CoroutineScope.() -> Unit) =
    viewLifecycleOwner.launchWhen(state, block)

/** Runs the block each time the owner reaches the state. */
fun androidx.lifecycle.LifecycleOwner.launchOnLifecycle(state: Lifecycle.State, block: suspend CoroutineScope.() -> Unit) =
    launchWhen(state, block)

/** Runs the block each time the fragment's view reaches the state. */
fun launchOnState(fragment: androidx.fragment.app.Fragment, state: Lifecycle.State, block: suspend CoroutineScope.() -> Unit) =
    fragment.viewLifecycleOwner.launchWhen(state, block)
