package v0

import androidx.paging.PagingData
import androidx.paging.cachedIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/** A page of items, as the priority list names it. */
typealias r0_2<T> = PagingData<T>

/** The pages, kept for the scope (cachedIn). */
fun <T : Any> Flow<PagingData<T>>.a(scope: CoroutineScope): Flow<PagingData<T>> = cachedIn(scope)
