/*
 * Tests that ResultLauncherDialog, given the StartActivityForResult contract, starts the request
 * from a FragmentActivity, passes the result to the callback and then leaves the fragment manager.
 * The dialog launches only after the main looper runs its queued work, and the result it gets back
 * is matched to the intent that was started.
 */
package com.app.hero.ui.page.live.utils

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultLauncherDialogTest {
    @Test
    fun launchesForAResultAndHandsItBack() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val results = mutableListOf<ActivityResult>()
        val request = Intent(Intent.ACTION_PICK)
        ResultLauncherDialog(ActivityResultContracts.StartActivityForResult())
            .launch(activity.supportFragmentManager, request) { results += it }
        // Running the main looper lets the dialog's fragment transaction commit, so the launch
        // happens before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, started.intent.action)
        // The result is matched by the started intent, so sending it back with that same intent is
        // what routes it to the callback.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("picked", 7))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(7, results.single().data!!.getIntExtra("picked", 0))
        // After the result is delivered, no ResultLauncherDialog may be left among the fragments.
        assertTrue(activity.supportFragmentManager.fragments.none { it is ResultLauncherDialog<*, *> })
    }
}
