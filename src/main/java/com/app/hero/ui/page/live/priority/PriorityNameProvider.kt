/*
 * Returns the priority view model's class name, used as its key.
 */
package com.app.hero.ui.page.live.priority

/** The view-model key of the song priority list's view model. */
object PriorityNameProvider {
    @JvmStatic
    fun getName() = "com.app.hero.ui.page.live.priority.PriorityViewModel"
}
