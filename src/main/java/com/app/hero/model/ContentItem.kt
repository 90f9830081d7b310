/*
 * Exposes a second title and description, plus a status that ContentHelper checks before handing
 * the description to Java callers.
 */
package com.app.hero.model

/**
 * A null status is not equal to 1, so the description is still returned.
 */
interface ContentItem {
    val title2: String?
    val description2: String?
    val status: Int?

    object ContentHelper {
        /* The description is hidden when the status is 1. */
        @JvmStatic
        fun getVisibleDescription(item: ContentItem): String? = if (item.status == 1) null else item.description2
    }
}
