package repository

import kotlinx.coroutines.flow.Flow

/** The room backgrounds: the list under its URL prefix, and the one the room sets. */
interface BackgroundRepository {
    fun observeDecorate(roomId: Int, userId: Long): Flow<BackgroundData>
    fun setBackground(roomId: Int, userId: Long, url: String): Flow<Any>
}

data class BackgroundData(val prefix: String? = null, val items: List<BackgroundItem> = emptyList())

data class BackgroundItem(val name: String = "", val url: String = "", val maskAlpha: Int = 0)
