/*
 * Produces a fresh default SongPicker each time it is invoked.
 */
package com.app.hero.ui.page.live.utils

internal object DefaultSessionFactory : () -> SongPicker {
    override fun invoke() = SongPicker()
}
