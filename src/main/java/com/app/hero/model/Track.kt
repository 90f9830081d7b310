package com.app.hero.model

/**
 * 轨道接口
 */
interface Track: AccountInfo, ContentItem, TextInfo {
    /**
     * Adds index, total and isHidden, which defaults to false, to inherited views.
     */
    val index: Int
    val total: Int
    val isHidden: Boolean
        get() = false

    /** A placeholder whose profile is still loading. */
    fun isIncomplete(): Boolean = false
}
