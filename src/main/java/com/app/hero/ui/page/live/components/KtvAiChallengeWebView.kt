package com.app.hero.ui.page.live.components

import android.content.Context
import android.webkit.WebView

/** The AI challenge's page. */
class KtvAiChallengeWebView(context: Context) : WebView(context) {
    /** Shows the page of the file at the path. */
    fun loadPage(path: String) = loadUrl("file://$path")
}
