/*
 * Checks on Robolectric's main looper how alerts raised by a view model reach an activity.
 * collectAlerts binds the activity to a model's toasts, dialogs and loader, and createLoader
 * builds a loader for an activity or a fragment. The looper is idled after each step so that
 * posted work has run before the assertions. The loader's label is looked up through every window
 * root, since its overlay need not sit under the activity's decor view.
 */
package com.app.hero.ui.page.live

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.app.hero.ui.R
import dialog.DialogConfig
import l1.BaseViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LiveAlertsTest {
    /**
     * A bare subclass with Unit type arguments, needed only to reach the alert calls that the base
     * class provides.
     */
    private class Alerts : BaseViewModel<Unit, Unit, Unit>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The root views of the app's windows, the loader's overlay among them. */
    private fun windows(): List<View> {
        /**
         * WindowManagerGlobal is hidden, so its instance, its root names and each root view are
         * fetched by reflection.
         */
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val names = global.getMethod("getViewRootNames").invoke(instance) as Array<*>
        return names.map { global.getMethod("getRootView", String::class.java).invoke(instance, it) as View }
    }

    @Test
    fun anActivityShowsAViewModelsToastsDialogsAndLoader() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val model = Alerts()
        activity.collectAlerts(model)
        // The idle lets the collection started by collectAlerts begin before anything is shown.
        idle()

        model.showToast("Saved")
        model.showDialog(DialogConfig(R.string.dia_warm_prompt, content = "Leave?", confirmTextRes = R.string.dia_ok_str))
        idle()
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Leave?", shadowOf(dialog).message)

        model.showLoading("Loading…")
        idle()
        // firstNotNullOf throws if no window holds the label, so the test fails at this line.
        val text = windows().firstNotNullOf { it.findViewById<TextView>(R.id.loading_text) }
        assertEquals("Loading…", text.text)
        model.hideLoading()
        idle()
        // isShown is false once the view or any ancestor is hidden or detached, so either way of
        // hiding the loader passes.
        assertFalse(text.isShown)
    }

    @Test
    fun aModalLoaderIsADialogAndAnEmptyTextHidesItsLabel() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val loader = activity.createLoader()
        // No idle follows: the modal loader is expected to show its dialog within this call.
        loader.showLoading("", true)
        val dialog = ShadowAlertDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(dialog.findViewById<TextView>(R.id.loading_text).isShown)
        loader.dismiss()
        assertFalse(dialog.isShowing)
        // The modal loader's label never entered the activity's own window.
        assertNull(activity.window.decorView.findViewById<TextView>(R.id.loading_text))
    }

    @Test
    fun aFragmentWithoutAViewTurnsItsLoaderModal() {
        val activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        val fragment = androidx.fragment.app.Fragment()
        // Added without a container, the fragment never has a view; commitNow attaches it before
        // createLoader runs.
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        val loader = fragment.createLoader()
        // With no window to show in, the loader's view is kept nowhere, and the modal one replaces it.
        loader.showLoading("Loading…", false)
        loader.showLoading("Saving…", true)
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing)
        loader.dismiss()
    }
}
