/*
 * Holds one optional Int, playTitleLevelAnim, null by default.
 */
package com.app.hero.ui.page.live.utils

data class ShowTitleAnim(
    val playTitleLevelAnim: Int? = null,
)
