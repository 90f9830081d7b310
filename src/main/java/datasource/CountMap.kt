package datasource

import androidx.paging.PagingSource

/** Counts paged by position. */
typealias CountMap<K, V> = PagingSource<K, V>
