/*
 * Gives the screens' view models shared plumbing: a state flow under two names, the logged-in id
 * read from ServerClock on each access, coroutine launching bound to viewModelScope so work stops
 * when the view model is cleared, and collection of request flows whose failures go to
 * handleError.
 */
package base

import account.ServerClock
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import l1.handleError

/** A view model of state S that the screen drives by intents I; its failures are shown to the user. */
abstract class BaseViewModel<S, I> : l1.BaseViewModel<S, I, Unit>() {
    abstract val uiState: MutableStateFlow<S>
    val viewState: MutableStateFlow<S> get() = uiState
    val userId: Long get() = ServerClock.getUserId()

    fun launch(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch(block = block)

    /** Collects the request's answers; a failure is shown. */
    suspend fun <T> Flow<T>.collectResult(onSuccess: suspend (T) -> Unit) = try {
        collect { onSuccess(it) }
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Exception) {
        handleError(e)
    }
}

/** A view model of state S and intents I, as the host's controls name it. */
abstract class MviViewModel<S, I> : l1.BaseViewModel<S, I, Unit>() {
    abstract val state: MutableStateFlow<S>
}

fun MviViewModel<*, *>.launch(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch(block = block)

/** The room screen's parts. */
class BaseUi {
    /** A panel of the room screen. */
    open class PanelFragment : androidx.fragment.app.Fragment()
}
