/*
 * A web view that loads a local challenge page from a file path; prepare has to run before
 * loadPage for scripts and the bridge to apply to that page, and release ends the view.
 */
package com.app.hero.ui.page.live.components

import android.content.Context
import android.webkit.WebView
import com.app.hero.ui.page.live.utils.WebViewJsHandler

/** The AI challenge's page. */
class KtvAiChallengeWebView @JvmOverloads constructor(context: Context, attrs: android.util.AttributeSet? = null) : WebView(context, attrs) {
    /** Shows the page of the file at the path. */
    fun loadPage(path: String) = loadUrl("file://$path")

    /** Ready for the challenge's page: scripts and local files on, and the app's bridge as its "KtvAiChallenge" object. */
    @android.annotation.SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun prepare() {
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
        addJavascriptInterface(WebViewJsHandler(), "KtvAiChallenge")
    }

    fun release() {
        stopLoading()
        // After destroy the view cannot be used again, so release is the last call made on it.
        destroy()
    }
}
