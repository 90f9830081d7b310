package chat

/** The public chat's pages, as the room screen's state names them. */
typealias ChatEnvelope<T> = androidx.paging.PagingData<T>
