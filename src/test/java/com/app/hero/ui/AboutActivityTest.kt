/*
 * Drives the about screen under Robolectric. Each test launches it through create, start and
 * resume, clicks one row and checks what follows: a started activity with its extras, an alert
 * dialog, or a request that reaches a local backend. Started activities are read from the
 * activity's shadow, and each read consumes one, so the order of the reads matters. The update
 * test points the app at a BackendServer through the hero.api.url property before the screen is
 * launched.
 */
package com.app.hero.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import android.os.Looper
import api.ApiEndpoint
import backend.BackendServer
import api.ApiUrls
import com.app.hero.ui.webview.WebViewOfBrowseActivity
import common.Codec
import service.UpdateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    private fun launch() = Robolectric.buildActivity(AboutActivity::class.java).setup().get()

    @Test
    fun showsNameVersionAndCopyrightYearFromStoredTime() {
        RuntimeEnvironment.getApplication().getSharedPreferences("time", Context.MODE_PRIVATE)
            .edit().putString("systemTime", "2023-06-01 10:00:00").commit()
        val about = launch()
        assertEquals("Hero Karaoke V1.0.0", about.findViewById<TextView>(R.id.appName).text.toString())
        assertEquals("Copyright©2023 All Rights Reserved", about.findViewById<TextView>(R.id.copy_right_tv).text.toString())
    }

    @Test
    fun rowOpensWebPageWithItsUrlAndUiType() {
        val about = launch()
        about.findViewById<View>(R.id.rlHelp).performClick()
        val started = shadowOf(about).nextStartedActivity
        assertEquals(WebViewOfBrowseActivity::class.java.name, started.component!!.className)
        assertEquals(ApiUrls.getUrl(ApiEndpoint.HELP), started.getStringExtra("key_url"))
        // The web page receives the help URL under key_url and a UI type of 6 under key_ui_type.
        assertEquals(6, started.getIntExtra("key_ui_type", 0))
        val page = Robolectric.buildActivity(WebViewOfBrowseActivity::class.java, started).setup().get()
        // The page's WebView is the first child of android.R.id.content, and its shadow records
        // the URL it loaded.
        val webView = page.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(ApiUrls.getUrl(ApiEndpoint.HELP), shadowOf(webView).lastLoadedUrl)
        about.findViewById<View>(R.id.userProtocal).performClick()
        // The help page was already taken off the queue, so null here means the user-protocol row
        // started no activity.
        assertNull("no second page over the web view", shadowOf(about).nextStartedActivity)
    }

    @Test
    fun payRowShowsUnpaidAndWelcomeRowReplaysWelcome() {
        val about = launch()
        about.findViewById<View>(R.id.get_pay_state_layout).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Unpaid", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        about.findViewById<View>(R.id.rlWelcom).performClick()
        assertEquals(WelcomeActivity::class.java.name, shadowOf(about).nextStartedActivity.component!!.className)
    }

    @Test
    fun versionRowHidesTagClearsFlagAndAsksForUpdate() {
        // The backend reports version 2.0.0. use closes it even when an assertion fails.
        BackendServer("2.0.0").use { backend ->
            System.setProperty("hero.api.url", backend.url)
            // Set to true beforehand so that the click visibly clears it.
            Codec.hasNewVersion = true
            val about = launch()
            about.findViewById<View>(R.id.check_new_version_layout).performClick()
            assertFalse(Codec.hasNewVersion)
            assertEquals(View.GONE, about.findViewById<View>(R.id.check_new_version_tag).visibility)
            assertEquals("/app/update", backend.takePath(5))
            // Polls up to 50 times, 100 ms apart (about five seconds). Each pass idles the main
            // looper so that work posted by the update check runs and its toast can appear.
            for (i in 0 until 50) {
                if (ShadowToast.getTextOfLatestToast() != null) break
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertEquals("A new version is available", ShadowToast.getTextOfLatestToast())
            assertTrue(UpdateManager.getInstance().hasUpdate())
        }
    }
}
