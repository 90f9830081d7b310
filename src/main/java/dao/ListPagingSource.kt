/*
 * Serves an in-memory list to Paging 3 in pages keyed by index. When a change flow is given, its
 * first emission invalidates the source, so the pager builds a new one that reads fresh data; the
 * watch is cancelled on invalidation, whichever side triggers it.
 */
package dao

import androidx.paging.PagingSource
import androidx.paging.PagingState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Pages of a list read when the first page loads; the key is the index of a page's first item. A
 * change of what the list is read from makes it stale, so that its pager reads it again.
 */
class ListPagingSource<T : Any>(changes: Flow<*>? = null, private val read: () -> List<T>) : PagingSource<Int, T>() {
    /**
     * by lazy(read) reads the list once, on the first load, and every later page of this source
     * reuses that snapshot.
     */
    private val items by lazy(read)

    init {
        changes?.let { flow ->
            val watch = CoroutineScope(Dispatchers.Unconfined).launch(start = CoroutineStart.UNDISPATCHED) {
                flow.first()
                invalidate()
            }
            registerInvalidatedCallback { watch.cancel() }
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val start = params.key ?: 0
        // Example: key 20 with loadSize 10 over 25 items gives items 20 to 24, prevKey 10 and no
        // nextKey.
        val end = minOf(start + params.loadSize, items.size)
        return LoadResult.Page(
            data = items.subList(start.coerceAtMost(end), end),
            prevKey = if (start > 0) maxOf(0, start - params.loadSize) else null,
            nextKey = if (end < items.size) end else null,
        )
    }

    /**
     * Null makes every refresh start again from the first page.
     */
    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null
}
