/*
 * Base for MVI screens built on BaseViewModel. Tasks launched through it carry a shared exception
 * handler, and flow requests get a loader, error routing and intact cancellation. Every failure
 * path ends in handleError, which logs the failure and usually shows a toast. Subclasses expose
 * their state through stateFlow, which mutableState reads.
 */
package mvi

import account.ServerClock
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import l1.BaseViewModel
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A view model of state S, intents I and one-off effects E. Its tasks run in its scope; a failure
 * in one is shown to the user and ends only that task.
 */
abstract class MviViewModel<S, I, E> : BaseViewModel<S, I, E>() {
    /**
     * Uncaught failures of tasks launched with this handler reach handleError with show set, so
     * they always toast.
     */
    private val errors = CoroutineExceptionHandler { _, e -> handleError(e, true) }

    abstract fun stateFlow(): MutableStateFlow<S>

    fun launchTask(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(errors, block = block)

    /**
     * The given context is merged with the handler; because the right side wins, any handler
     * already in the context is replaced by errors.
     */
    fun launchJob(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(context + errors, block = block)

    /** Logs the failure, and shows it as a toast when asked. */
    fun handleError(error: Throwable?, show: Boolean) {
        // Cancellation is a normal ending, so it is neither logged nor shown.
        if (error == null || error is CancellationException) return
        logging.LiveLog.error(error, javaClass.simpleName)
        // A failure with no message toasts its toString instead, for example just its class name.
        if (show) showToast(error.message ?: error.toString())
    }

    fun sendEffect(effect: E) = sendEvent(effect)

    suspend fun safeCall(block: suspend () -> Unit) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            handleError(e, true)
        }
    }

    /**
     * Starts collecting at once in the view model's scope and holds initial until the first value
     * arrives.
     */
    fun <T> Flow<T>.asState(initial: T): StateFlow<T> = stateIn(viewModelScope, SharingStarted.Eagerly, initial)

    /**
     * Runs the request: the loader shows its text meanwhile (none when null), each answer goes to
     * onSuccess and a failure to onError.
     */
    suspend fun <T> Flow<T>.request(
        loading: String? = "",
        onError: suspend (Throwable) -> Unit = { handleError(it, true) },
        onSuccess: suspend (T) -> Unit,
    ) {
        // The default empty text still shows the loader; only null skips both showing and hiding
        // it.
        loading?.let { showLoading(it) }
        try {
            collect { onSuccess(it) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onError(e)
        } finally {
            if (loading != null) hideLoading()
        }
    }

    /** Runs the request for its effect on the server; a failure is shown. */
    suspend fun <T> Flow<T>.collectResult() = request(loading = null) {}

    fun currentUserId(): Long = ServerClock.getUserId()
}

/** The view model's state, to update. */
val <S> MviViewModel<S, *, *>.mutableState: MutableStateFlow<S> get() = stateFlow()
