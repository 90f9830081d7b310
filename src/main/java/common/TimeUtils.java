/*
 * Reads string values from the app's private "time" preferences file, and parses one of them as a
 * number of seconds.
 */
package common;

import android.content.Context;

import com.app.hero.ui.context.HeroApplication;

/**
 * Stored times, such as the server's "systemTime", kept in the "time" preferences.
 */
public class TimeUtils {
    public static String getString(String key, String defaultValue) {
        return HeroApplication.getInstance().getSharedPreferences("time", Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    /** How long, in seconds, a room user's cached info stays fresh; negative keeps it for good. */
    public static int cacheSeconds() {
        // Gives -1 when nothing is stored; stored text that isn't a whole number throws
        // NumberFormatException.
        return Integer.parseInt(getString("cacheSeconds", "-1"));
    }

    public static boolean isAgreementAccepted() {
        // Delegates to ConfigTool and does not read the preferences above.
        return ConfigTool.INSTANCE.isAccepted();
    }
}
