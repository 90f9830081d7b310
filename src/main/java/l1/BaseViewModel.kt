/*
 * Base view models for the live screens. BaseViewModel queues alerts and shows them one at a time
 * through its UiState, keeps a loader command beside them and emits one-off events. StateViewModel
 * adds a load wrapper that toasts failures, and ReducerViewModel changes state only through
 * dispatch.
 */
package l1

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.page.live.utils.OkeLiveSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import q1.AlertItem
import q1.DialogConfig
import java.util.concurrent.atomic.AtomicLong

/** What a view model shows beside its own state: the next alert, and the loader's text while one shows. */
data class UiState(val item: AlertItem? = null, val command: Command? = null) {
    data class Command(val message: String, val cancelable: Boolean)
}

/**
 * A view model whose alerts (toasts, dialogs, the loader) the screen shows through collectAlerts,
 * and whose one-off events it sends to the screen.
 */
abstract class BaseViewModel<S, I, E> : ViewModel() {
    /**
     * Ids start at 1 and only rise, so each alert can be disposed by its id.
     */
    private val alertIds = AtomicLong()
    private val pending = ArrayList<AlertItem>()
    private val uiState = MutableStateFlow(UiState())
    val states: Flow<UiState> = uiState

    /**
     * An event sent with no collector is lost, and when a collector is more than 16 events behind,
     * tryEmit drops the new one.
     */
    private val events = MutableSharedFlow<E>(extraBufferCapacity = 16)
    val effects: SharedFlow<E> = events

    /** The state that the screen collects, for view models that keep one. */
    open fun mutableState(): MutableStateFlow<S>? = null

    /** The room the view model serves. */
    val liveId: Long get() = OkeLiveSdk.getRoomId().toLong()

    /**
     * The head of the queue is shown: after a toast (id 1) and a dialog (id 2), the state holds
     * the toast until dispose(1), then the dialog, then null after dispose(2).
     */
    private fun post(item: AlertItem) = synchronized(pending) {
        pending += item
        uiState.update { it.copy(item = pending.first()) }
    }

    /** The screen has shown the alert; the next one follows. */
    fun dispose(id: Long) = synchronized(pending) {
        // An unknown id removes nothing and leaves the shown alert as it was.
        pending.removeAll { it.id == id }
        uiState.update { it.copy(item = pending.firstOrNull()) }
    }

    fun showToast(message: String) = post(AlertItem.Toast(alertIds.incrementAndGet(), message))

    fun showDialog(config: DialogConfig) = post(AlertItem.Dialog(alertIds.incrementAndGet(), config))

    /**
     * The loader is kept apart from the alert queue, so showing it neither waits for an alert nor
     * hides one.
     */
    fun showLoading(message: String, cancelable: Boolean = false) =
        uiState.update { it.copy(command = UiState.Command(message, cancelable)) }

    fun hideLoading() = uiState.update { it.copy(command = null) }

    fun getString(res: Int): String = HeroApplication.getInstance().getString(res)

    fun sendEvent(event: E) {
        events.tryEmit(event)
    }
}

/** A failure is shown to the user as a toast. */
fun BaseViewModel<*, *, *>.handleError(error: Throwable) = showToast(error.message ?: error.toString())

fun BaseViewModel<*, *, *>.launch(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch(block = block)

/** A view model whose state changes only by the intents dispatched to it. */
abstract class ReducerViewModel<S, I> : ViewModel() {
    abstract val state: MutableStateFlow<S>
    val uiState: Flow<S> get() = state
    abstract fun dispatch(intent: I)
}

/** A view model of one state, loaded by its tasks. */
abstract class StateViewModel<S> : BaseViewModel<S, Unit, Unit>() {
    abstract val state: MutableStateFlow<S>

    fun observeState(): Flow<S> = state

    /**
     * Kotlin picks this member over the launch extension for StateViewModel subclasses.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch(block = block)

    /** Runs the load; a failure is shown to the user. */
    suspend fun loadWith(block: suspend () -> Unit) = try {
        block()
    } catch (e: kotlinx.coroutines.CancellationException) {
        // Cancellation is rethrown, so a cancelled load ends its coroutine instead of showing a
        // toast.
        throw e
    } catch (e: Exception) {
        handleError(e)
    }
}
