package paging

import androidx.paging.PagingData
import androidx.paging.PagingSource
import kotlinx.coroutines.flow.Flow

/** The pages of a source, as the audience list names it. */
fun <T : Any> pagerFlow(source: () -> PagingSource<Int, T>): Flow<PagingData<T>> = pager.createPagerFlow(source)

/** A page of items, as the live room's state names it. */
typealias PagedItems<T> = PagingData<T>
