/*
 * Static helpers the app shares: update flags for the About screen, the room's message switches,
 * the haptic preference, form encryption, string lookup and freeing the drawables of a view tree
 * that is gone.
 */
package common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.hero.ui.context.HeroApplication;
import com.mir.kcrypt.KCryptor;

import java.nio.charset.StandardCharsets;

public class Codec {
    /** Set when a newer version is found and not yet seen; the About screen clears it. */
    public static boolean hasNewVersion = false;
    /** Hides the About screen's version row. */
    public static boolean hideUpdateLayout = false;

    /**
     * A single Config created with the class; getConfig always returns this same object.
     */
    private static final Config config = new Config();

    /** The room's message switches that the server sets for types 100 and 101; 1 is on. */
    public static class Config {
        private int msgSwitch100 = 1;
        private int msgSwitch101 = 1;

        public int getMsgSwitch100() {
            return msgSwitch100;
        }

        public int getMsgSwitch101() {
            return msgSwitch101;
        }
    }

    /** Whether the countdown before singing ticks on the vibrator: 1 is on. */
    public static int hapticMode() {
        // Counts as on when key_haptic was never stored.
        return prefs.SpStore.INSTANCE.get("key_haptic", true) ? 1 : 0;
    }

    public static Config getConfig() {
        return config;
    }

    /** A request's form text as it goes to the backend: encrypted. */
    public static byte[] encode(String params) {
        // The text is encoded as UTF-8 before KCryptor encrypts it, so the receiver must decode
        // UTF-8.
        return KCryptor.encrypt(params.getBytes(StandardCharsets.UTF_8));
    }

    public static String getString(int resId) {
        return HeroApplication.getInstance().getString(resId);
    }

    /** Lets go of the images and backgrounds of a view tree that is gone. */
    public static void recycleView(View view) {
        // A null view ends that branch of the recursion.
        if (view == null) {
            return;
        }
        // Every view loses its background, an ImageView its drawable too, and a group then
        // recurses into each child, depth first.
        view.setBackground(null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited, not removed, so the count stays fixed during the loop.
            for (int i = 0; i < group.getChildCount(); i++) {
                recycleView(group.getChildAt(i));
            }
        }
    }
}
