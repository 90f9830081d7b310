/*
 * Reads the app's version name through the package manager from the application instance, so it
 * needs no activity.
 */
package common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.app.hero.ui.context.HeroApplication;

public class AppUtils {
    /** The app's versionName from its manifest, or "" when it can't be read. */
    public static String getVersionName() {
        Context context = HeroApplication.getInstance();
        try {
            // Flag 0 asks for the basic package info only.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
