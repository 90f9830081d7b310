/*
 * Gives the install one random UUID, made on the first call and stored in private preferences, so
 * later calls return the same id.
 */
package common;

import android.content.SharedPreferences;

import com.app.hero.ui.context.HeroApplication;

import java.util.UUID;

public class DeviceInfo {
    /** A random id made on first use and kept in the "device" preferences. */
    public static synchronized String getDeviceId() {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = HeroApplication.getInstance().getSharedPreferences("device", 0);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
