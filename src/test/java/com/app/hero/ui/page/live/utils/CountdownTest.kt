/*
 * Tests the singer's countdown and its dialog. LiveCountdownController publishes a state of 15
 * seconds once started. Auto play through ToggleAction ends the countdown at once by calling
 * setAutoPlay(true) on the room. Letting the looper clock run past 15 seconds instead clears the
 * state and pauses the room. FigureCountdownDialog shows the seconds left and maps its three
 * buttons to start, start with a true flag, and give up; it swaps them for a tip when one is
 * given.
 */
package com.app.hero.ui.page.live.utils

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.app.hero.ui.R
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CountdownTest {
    private val song = RoomSong(songName = "Rain", userName = "Ann")

    /**
     * Up to 100 checks 20 ms apart, about two seconds of real time; the main looper is not idled
     * here.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(100) { if (!done()) Thread.sleep(20) }
    }

    @Test
    fun theSpecifiedSingerHasFifteenSecondsToStartOrGivesUpAtTheTimeout() {
        val played = mutableListOf<String>()
        // The room as the countdown uses it: pausing gives the song up, auto play starts it.
        val room = java.lang.reflect.Proxy.newProxyInstance(LiveRoomApi::class.java.classLoader, arrayOf(LiveRoomApi::class.java)) { _, method, args ->
            played += method.name + args.orEmpty().joinToString(prefix = "(", postfix = ")"); null
        } as LiveRoomApi
        val countdown = LiveCountdownController(SupervisorJob(), RuntimeEnvironment.getApplication(), room)
        countdown.startCountdown(song)
        waitFor { countdown.states.value != null }
        assertEquals(15, countdown.states.value!!.remainTime)
        countdown.dispatch(LiveAction.ToggleAction(true))
        assertEquals(listOf("setAutoPlay(true)"), played)
        // Auto play drops the remaining time to 0 rather than clearing the state.
        assertEquals(0, countdown.states.value!!.remainTime)

        countdown.startCountdown(song)
        // Sixteen seconds of looper time passes the 15-second limit by one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        waitFor { countdown.states.value == null }
        assertNull(countdown.states.value)
        assertEquals("pause()", played.last())
        countdown.close()
    }

    @Test
    fun theDialogShowsTheSecondsLeftAndItsButtonsOrTheTip() {
        // The live theme is set on the activity before the dialog is built from it.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().apply { setTheme(R.style.Live_Theme) }
        val chosen = mutableListOf<String>()
        val dialog = FigureCountdownDialog(null, true, activity, 12, { hd -> chosen += "start $hd" }, { chosen += "give up" }, null)
        dialog.show()
        val view = ShadowAlertDialog.getLatestAlertDialog().window!!.decorView
        assertEquals("12s", view.findViewById<TextView>(android.R.id.text1).text.toString())
        view.findViewById<Button>(android.R.id.button1).performClick()
        // button1 starts with false, button3 starts with true and button2 gives up, as the
        // recorded list shows.
        view.findViewById<Button>(android.R.id.button3).performClick()
        view.findViewById<Button>(android.R.id.button2).performClick()
        assertEquals(listOf("start false", "start true", "give up"), chosen)
        dialog.updateCountdown(0)
        // At zero, the second text line appears and button1 goes invisible while keeping its
        // layout space.
        assertEquals(View.VISIBLE, view.findViewById<View>(android.R.id.text2).visibility)
        assertEquals(View.INVISIBLE, view.findViewById<View>(android.R.id.button1).visibility)
        dialog.dismiss()

        FigureCountdownDialog(null, true, activity, 12, {}, {}, "Your song is next").show()
        val tip = ShadowAlertDialog.getLatestAlertDialog().window!!.decorView
        assertEquals("Your song is next", tip.findViewById<TextView>(R.id.specily_tip).text.toString())
        // With a tip, the third button is gone entirely.
        assertEquals(View.GONE, tip.findViewById<View>(android.R.id.button3).visibility)
    }
}
