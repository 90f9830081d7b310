package dao

import androidx.paging.PagingSource
import androidx.paging.PagingState

/** Pages of a list read when the first page loads; the key is the index of a page's first item. */
class ListPagingSource<T : Any>(private val read: () -> List<T>) : PagingSource<Int, T>() {
    private val items by lazy(read)

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val start = params.key ?: 0
        val end = minOf(start + params.loadSize, items.size)
        return LoadResult.Page(
            data = items.subList(start.coerceAtMost(end), end),
            prevKey = if (start > 0) maxOf(0, start - params.loadSize) else null,
            nextKey = if (end < items.size) end else null,
        )
    }

    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null
}
