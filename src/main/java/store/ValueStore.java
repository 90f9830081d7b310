package store;

import android.content.Context;

import com.app.hero.ui.context.HeroApplication;

/**
 * The app's stored current value, kept in the "value_store" preferences; there is none before the
 * Application is created.
 */
public class ValueStore {
    private final Context context;

    private ValueStore(Context context) {
        this.context = context;
    }

    public static ValueStore getInstance() {
        HeroApplication app = HeroApplication.getInstance();
        return app == null ? null : new ValueStore(app);
    }

    public String getValue() {
        return context.getSharedPreferences("value_store", Context.MODE_PRIVATE).getString("value", null);
    }
}
