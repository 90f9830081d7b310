package common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.hero.ui.context.HeroApplication;

public class Codec {
    /** Set when a newer version is found and not yet seen; the About screen clears it. */
    public static boolean hasNewVersion = false;
    /** Hides the About screen's version row. */
    public static boolean hideUpdateLayout = false;

    public static String getString(int resId) {
        return HeroApplication.getInstance().getString(resId);
    }

    /** Lets go of the images and backgrounds of a view tree that is gone. */
    public static void recycleView(View view) {
        if (view == null) {
            return;
        }
        view.setBackground(null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycleView(group.getChildAt(i));
            }
        }
    }
}
