package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope

/** Runs a block once the owner is created (b), as the result launcher names it. */
class v_2 private constructor(private val owner: LifecycleOwner) {
    fun b(block: suspend CoroutineScope.() -> Unit) = owner.lifecycleScope.launchWhenCreated(block)

    companion object {
        @JvmStatic
        fun a(owner: LifecycleOwner) = v_2(owner)
    }
}
