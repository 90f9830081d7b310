package fj

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatchers, as the challenge page's bridge names them: c() is the main thread's. */
object d1_2 {
    fun c(): CoroutineDispatcher = Dispatchers.Main
}
