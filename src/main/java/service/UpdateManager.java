package service;

import android.app.Activity;
import android.widget.Toast;

import com.app.hero.ui.R;

import org.json.JSONObject;

import java.io.IOException;

import api.ApiEndpoint;
import api.ApiUrls;
import common.AppUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the backend for the newest app version ({"version": "x.y.z"}) and tells the user.
 */
public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();
    private final OkHttpClient client = new OkHttpClient();
    private volatile boolean hasUpdate;

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public void checkUpdate(Activity activity) {
        Request request = new Request.Builder().url(ApiUrls.getUrl(ApiEndpoint.CHECK_UPDATE)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                tell(activity, R.string.update_failed);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    String latest = new JSONObject(r.body().string()).getString("version");
                    hasUpdate = isNewer(latest, AppUtils.getVersionName());
                    tell(activity, hasUpdate ? R.string.update_found : R.string.update_latest);
                } catch (Exception e) {
                    tell(activity, R.string.update_failed);
                }
            }
        });
    }

    private static void tell(Activity activity, int message) {
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }

    /** Compares dotted versions number by number. */
    static boolean isNewer(String latest, String current) {
        String[] a = latest.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
