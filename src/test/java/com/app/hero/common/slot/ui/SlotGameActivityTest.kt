/*
 * A Robolectric test that starts SlotGameActivity fully and checks that the action bar is hidden,
 * the status bar takes the status_bar color, the slot game view shows inside the container, and
 * close finishes the activity.
 */
package com.app.hero.common.slot.ui

import android.view.View
import com.app.hero.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlotGameActivityTest {
    @Test
    fun theGameShowsInItsContainerWithoutTheActionBarAndCloseFinishes() {
        // setup() drives the activity through create, start and resume, so its views are visible.
        val activity = Robolectric.buildActivity(SlotGameActivity::class.java).setup().get()
        assertFalse(activity.supportActionBar!!.isShowing)
        assertEquals(activity.getColor(R.color.status_bar), activity.window.statusBarColor)
        assertTrue(activity.findViewById<View>(R.id.container).findViewById<View>(R.id.slot_game).isShown)
        activity.findViewById<View>(R.id.close_button).performClick()
        assertTrue(activity.isFinishing)
    }
}
