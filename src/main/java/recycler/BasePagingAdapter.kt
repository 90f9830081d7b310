/*
 * A RecyclerView adapter driven by a PagingDataPresenter. Submitted PagingData is collected into
 * the presenter, and every paging event redraws the whole list. Rows are read from the presenter
 * when they are bound and handed to bindItem; BaseEventAdapter only renames that hook.
 * ItemEventListener chains its default click handlers, so one override covers several kinds of
 * click.
 */
package recycler

import android.annotation.SuppressLint
import android.view.View
import androidx.paging.CombinedLoadStates
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filterNotNull

/**
 * A paged list adapter over Paging's presenter (the Android PagingDataAdapter isn't served here):
 * each loaded item is bound by bindItem; each new page redraws the list.
 */
abstract class BasePagingAdapter<T : Any, VH : RecyclerView.ViewHolder>(diff: DiffUtil.ItemCallback<T>) :
    RecyclerView.Adapter<VH>() {
    /**
     * Any page event, whether an insert, a drop or a refresh, redraws every row, since no finer
     * notify call is made.
     */
    private val presenter = object : PagingDataPresenter<T>() {
        @SuppressLint("NotifyDataSetChanged")
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) = notifyDataSetChanged()
    }

    /**
     * Leaves out the null state that comes before the first data.
     */
    val loadStateFlow: Flow<CombinedLoadStates> = presenter.loadStateFlow.filterNotNull()

    abstract fun bindItem(holder: VH, viewType: Int, item: T, position: Int, payload: Any?)

    /** Shows the pages until newer ones are submitted. */
    suspend fun submitData(data: PagingData<T>) = presenter.collectFrom(data)

    /**
     * The job collecting the latest data; it is cancelled when new data arrives.
     */
    private var presenting: Job? = null

    /** Shows the pages until newer ones are submitted, without waiting on them. */
    fun submit(data: PagingData<T>) {
        presenting?.cancel()
        // Each call makes a fresh scope on the main thread, which runs at once when already on it;
        // only the job is kept, for cancelling.
        presenting = CoroutineScope(Dispatchers.Main.immediate).launch { submitData(data) }
    }

    /**
     * -1 when the list is empty.
     */
    val lastIndex: Int get() = itemCount - 1

    fun lastItemIndex(): Int = lastIndex

    /**
     * Reading through the presenter also tells Paging which index is in view, which can start the
     * next page load; it gives null for a placeholder.
     */
    protected fun getItem(position: Int): T? = presenter[position]

    override fun getItemCount() = presenter.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        // A placeholder binds nothing, so its holder keeps its previous contents; payload is
        // always null here.
        getItem(position)?.let { bindItem(holder, getItemViewType(position), it, position, null) }
    }
}

/** A paged adapter whose rows are bound by bindViewHolder. */
abstract class BaseEventAdapter<T : Any, VH : RecyclerView.ViewHolder>(diffCallback: DiffUtil.ItemCallback<T>) :
    BasePagingAdapter<T, VH>(diffCallback) {
    abstract fun bindViewHolder(holder: VH, viewType: Int, item: T, position: Int, payload: Any?)

    override fun bindItem(holder: VH, viewType: Int, item: T, position: Int, payload: Any?) =
        bindViewHolder(holder, viewType, item, position, payload)
}

/** Hands a row's clicks to its adapter: on the row or on one of its children, each as an item click unless told apart. */
interface ItemEventHost {
    interface ItemEventListener {
        /**
         * The defaults chain: onClick reaches onItemClick, onChildClick goes through onAvatarClick
         * to onItemClick, and onItemLongClick reaches onChildLongClick, which does nothing.
         * Overriding onItemClick alone therefore handles all three kinds of click.
         */
        fun onClick(view: View, position: Int) = onItemClick(view, position)
        fun onChildClick(view: View, position: Int) = onAvatarClick(view, position)
        fun onAvatarClick(view: View, position: Int) = onItemClick(view, position)
        fun onItemClick(view: View, position: Int) {}
        fun onChildLongClick(view: View, position: Int) {}
        fun onItemLongClick(view: View, position: Int) = onChildLongClick(view, position)
    }
}
