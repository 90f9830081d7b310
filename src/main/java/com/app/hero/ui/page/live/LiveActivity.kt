package com.app.hero.ui.page.live

import android.app.Activity
import android.view.View
import androidx.activity.ComponentActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import common.UserNavigator
import p5.UserInfo

/** The live room screen. */
open class LiveActivity : ComponentActivity() {
    companion object {
        /** A member's profile, by their name. */
        @JvmStatic
        fun openProfile(activity: Activity, userName: String) = UserNavigator.openUserPage(activity, userName)

        /** A member's info: their page by id when known, else by name. */
        @JvmStatic
        fun openInfo(activity: Activity, userInfo: UserInfo?, userName: String?) {
            UserNavigator.openUserPage(activity, userInfo?.userId ?: userName ?: return)
        }
    }
}

/** The screen draws behind the system bars; the root gets the bars' insets. */
fun Activity.enableEdgeToEdge(root: View) {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    ViewCompat.requestApplyInsets(root)
}
