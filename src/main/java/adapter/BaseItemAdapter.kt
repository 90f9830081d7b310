/*
 * Lets a paged list adapter be written as two hooks. BasePagingAdapter's view-holder creation and
 * item binding are forwarded unchanged, view type included, to onCreateItem and onBindItem.
 * ItemEventHost re-exposes recycler's row listener under this package.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import recycler.BasePagingAdapter

/** A paged adapter whose rows are made by onCreateItem and bound by onBindItem. */
abstract class BaseItemAdapter<T : Any, VH : RecyclerView.ViewHolder>(diff: DiffUtil.ItemCallback<T>) :
    BasePagingAdapter<T, VH>(diff) {
    abstract fun onCreateItem(parent: ViewGroup, type: Int): VH

    abstract fun onBindItem(holder: VH, type: Int, item: T, position: Int, payload: Any?)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = onCreateItem(parent, viewType)

    /**
     * The payload is passed through as is, so partial rebinds reach onBindItem too.
     */
    override fun bindItem(holder: VH, viewType: Int, item: T, position: Int, payload: Any?) =
        onBindItem(holder, viewType, item, position, payload)
}

/** A row's click listener, as the chat and song lists name it. */
interface ItemEventHost {
    interface ItemEventListener : recycler.ItemEventHost.ItemEventListener
}
