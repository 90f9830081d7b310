package t1

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import lifecycleext.launchWhen

/** Runs the block each time the owner reaches the state (launchWhen, as the alert screens name it). */
fun LifecycleOwner.launch(state: Lifecycle.State, block: suspend CoroutineScope.() -> Unit) = launchWhen(state, block)

fun LifecycleOwner.launchIn(state: Lifecycle.State, block: suspend CoroutineScope.() -> Unit) = launchWhen(state, block)

fun LifecycleOwner.launchOnLifecycle(state: Lifecycle.State, block: suspend CoroutineScope.() -> Unit) = launchWhen(state, block)
