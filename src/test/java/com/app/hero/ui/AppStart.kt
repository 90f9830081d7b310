/*
 * Boots the app the way Android would and records what its top screen shows. A local backend
 * serves one live room, and the launcher activity enters that room, optionally with another
 * activity opened over it. The visible texts are then printed and the decor view is drawn to a
 * PNG. Native graphics mode makes drawing to a Canvas produce real pixels. Afterwards the screens
 * are destroyed, and the test waits until the SDK has left the room before the backend closes.
 */
package com.app.hero.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import common.AppUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (see README): runs the app as Android would, inside Robolectric: the backend stand-in,
 * the Application, the signed-in user (Ava), then the launcher activity with the extras of -Dextras="key=value,..." (and over it the
 * activity that -Dactivity names); prints
 * the texts that the screen shows (view id and text, one a line) and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // The backend reports the app's own version name and serves room 1 (owner 9), a name for
        // level 1, and user 7.
        val backend = BackendServer(
            AppUtils.getVersionName(), liveRooms = listOf(BackendServer.Room(1, "Karaoke night", owner = 9)), levels = mapOf(1 to "Newcomer"),
            users = listOf(BackendServer.User(7, "Ava")),
        )
        // The sign-in is outside this module: the start signs in as Ava (user 7), a member the backend knows.
        account.ServerClock.localUid = 7
        // Set before any activity is built, so every request the app makes goes to this backend.
        System.setProperty("hero.api.url", backend.url)
        val app = RuntimeEnvironment.getApplication()
        // The package's launcher intent; room 1 is added as the room to enter.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        intent.putExtra("live#room_id", 1)
        // The -Dextras value is split on commas and items without "=" are dropped. Each item
        // splits at its first "=", so "a=b=c" gives key a and value "b=c". Values are always
        // strings, and an unset property adds nothing.
        System.getProperty("extras").orEmpty().split(",").filter { "=" in it }.forEach {
            intent.putExtra(it.substringBefore("="), it.substringAfter("="))
        }
        @Suppress("UNCHECKED_CAST")
        val room = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        // Waits until the SDK has entered and the online count begins with 1, so the room is shown
        // before anything opens over it.
        com.app.hero.ui.page.live.waitUntil {
            com.app.hero.ui.page.live.utils.OkeLiveSdk.instance?.connectionState?.value == com.app.hero.ui.page.live.utils.ConnectionState.Entered &&
                room.get().findViewById<TextView>(R.id.online_count).text.startsWith("1")
        }
        // A screen named by -Dactivity opens over the room, as the room's own screens are opened.
        @Suppress("UNCHECKED_CAST")
        val screen = System.getProperty("activity")?.let { name ->
            Robolectric.buildActivity(Class.forName(name) as Class<Activity>, android.content.Intent(intent).setClassName(app, name)).setup()
        } ?: room
        val activity = screen.get()
        // Runs pending main-looper work so the layout is settled before the views are read and
        // drawn.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        printTexts(root)
        // The bitmap takes the laid-out size of the decor view. Bitmap.createBitmap needs both
        // sides to be above zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, which must already contain target.
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screenshot.png")
        // The screens close, and the room with them.
        if (screen !== room) screen.pause().stop().destroy()
        // Without -Dactivity, screen is the room itself; the identity check above keeps it from
        // being destroyed twice.
        room.pause().stop().destroy()
        // Waits for the SDK instance to clear, so the room is left before its backend goes away.
        com.app.hero.ui.page.live.waitUntil { com.app.hero.ui.page.live.utils.OkeLiveSdk.instance == null }
        backend.close()
    }

    /**
     * Walks the tree depth first and skips a view and its whole subtree unless it is visible.
     * TextViews and their subclasses, buttons included, are printed when their text is not empty.
     * A view without an id prints "-" in place of its entry name.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) {
            val id = if (view.id == View.NO_ID) "-" else view.resources.getResourceEntryName(view.id)
            println("$id: ${view.text}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
