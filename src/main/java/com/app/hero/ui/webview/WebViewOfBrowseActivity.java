/*
 * An activity whose whole content is a WebView: open() packs the address and page kind into the
 * intent, and onCreate reads them back, keeps the kind in uiType and loads the address.
 */
package com.app.hero.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.hero.ui.context.BaseActivity;

/**
 * Shows a web page in the app: key_url is the page, key_ui_type the caller's page kind.
 */
public class WebViewOfBrowseActivity extends BaseActivity {
    public static final String KEY_URL = "key_url";
    public static final String KEY_UI_TYPE = "key_ui_type";
    /**
     * Protected so subclasses can read it; 0 when the caller passed none.
     */
    protected int uiType;

    /**
     * Takes an Activity, so the new screen joins the caller's task without a new-task flag.
     */
    public static void open(Activity activity, String url, int uiType) {
        Intent intent = new Intent(activity, WebViewOfBrowseActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_UI_TYPE, uiType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiType = getIntent().getIntExtra(KEY_UI_TYPE, 0);
        WebView webView = new WebView(this);
        // A plain WebViewClient makes link taps load inside this view instead of going to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }
}
