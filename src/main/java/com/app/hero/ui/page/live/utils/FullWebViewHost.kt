/*
 * One callback through which the room shows its next held full-screen web page.
 */
package com.app.hero.ui.page.live.utils

/** Shows the room's full-screen web page when its turn comes. */
interface FullWebViewHost {
    fun onNextShowFullWebView()
}
