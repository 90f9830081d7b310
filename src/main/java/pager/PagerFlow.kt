package pager

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import kotlinx.coroutines.flow.Flow

/** The pages of a source, twenty items at a time. */
fun <T : Any> createPagerFlow(source: () -> PagingSource<Int, T>): Flow<PagingData<T>> =
    Pager(PagingConfig(pageSize = 20), pagingSourceFactory = source).flow
