/*
 * Shows the About screen. onCreate inflates the layout and then builds the title bar and the rows,
 * with the activity as click listener for most rows. onClick tells rows apart by view id. The
 * agreement, Weibo, beian and help rows open WebViewOfBrowseActivity only when it is not already
 * the top activity. Other rows start an update check, show the pay-state dialog or open the
 * welcome screen. Static flags on Codec decide whether the new-version tag and the update row
 * show.
 */
package com.app.hero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.BaseActivity;
import com.app.hero.ui.webview.WebViewOfBrowseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import api.ApiEndpoint;
import api.ApiUrls;

import service.PayStateDialog;
import service.UpdateManager;

import common.AppUtils;
import common.Codec;
import common.TimeUtils;

import config.AppConfig;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox agreementCheckBox;

    /**
     * The row may be missing from the layout, hence the null check; 8 and 0 are View.GONE and
     * View.VISIBLE. A hidden row gets no listener.
     */
    private void initPayStateLayout() {
        LinearLayout payLayout = (LinearLayout) findViewById(R.id.get_pay_state_layout);
        if (payLayout != null) {
            if (AppConfig.isPayHidden()) {
                payLayout.setVisibility(8);
                return;
            }
            payLayout.setVisibility(0);
            payLayout.setOnClickListener(this);
        }
    }

    /**
     * The top-left layout is made visible and acts as a back button that finishes this activity.
     */
    private void initTitleBar() {
        ((TextView) findViewById(R.id.titleTV)).setText(Codec.getString(R.string.about));
        View topLeftView = findViewById(R.id.topLeftLayout);
        topLeftView.setVisibility(View.VISIBLE);
        topLeftView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Unlike the other web rows, this link skips the top-activity check and passes ui type 0.
     */
    private void openDefaultPage(View view) {
        WebViewOfBrowseActivity.open(this, ApiUrls.getInstance().getDefaultUrl(), 0);
    }

    private void hideNewVersionTag() {
        findViewById(R.id.check_new_version_tag).setVisibility(View.GONE);
    }

    private void showNewVersionTag() {
        findViewById(R.id.check_new_version_tag).setVisibility(View.VISIBLE);
    }

    private void initViews() {
        RelativeLayout checkVersionLayout = findViewById(R.id.check_new_version_layout);
        checkVersionLayout.setOnClickListener(this);
        // The tag shows only when UpdateManager reports an update and Codec.hasNewVersion is still
        // set; tapping the row clears that flag.
        if (UpdateManager.getInstance().hasUpdate() && Codec.hasNewVersion) {
            showNewVersionTag();
        }
        // Codec.hideUpdateLayout hides the whole update row, whatever the tag state.
        if (Codec.hideUpdateLayout) {
            checkVersionLayout.setVisibility(View.GONE);
        } else {
            checkVersionLayout.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.userProtocal).setOnClickListener(this);
        findViewById(R.id.appWeibo).setOnClickListener(this);
        findViewById(R.id.userSQGF).setOnClickListener(v -> openDefaultPage(v));
        TextView appNameTV = findViewById(R.id.appName);
        // The label is the app name, " V" and the version name, so a version name of 2.3 gives
        // "<name> V2.3".
        appNameTV.setText(Codec.getString(R.string.app_name) + " V" + AppUtils.getVersionName());
        TextView copyRightTV = findViewById(R.id.copy_right_tv);
        // The copyright year comes from the stored system time
        String dateStr = TimeUtils.getString("systemTime", "");
        // SimpleDateFormat with "yyyy" reads the leading digits as the year and ignores any text
        // after them. An empty or non-numeric stored value throws a ParseException, which the
        // catch handles.
        try {
            Date date = new SimpleDateFormat("yyyy").parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            String dateYear = calendar.get(Calendar.YEAR) + "";
            if (dateYear == null || dateYear.trim().length() <= 0) {
                dateYear = Calendar.getInstance().get(Calendar.YEAR) + "";
            }
            copyRightTV.setText("Copyright©" + dateYear + " All Rights Reserved");
        } catch (Exception e) {
            // No stored time to read: the current year stands.
            copyRightTV.setText("Copyright©" + Calendar.getInstance().get(Calendar.YEAR) + " All Rights Reserved");
        }
        findViewById(R.id.rlHelp).setOnClickListener(this);
        findViewById(R.id.rlWelcom).setOnClickListener(this);
        initPayStateLayout();
        findViewById(R.id.copyright_beianText).setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The flag and the tag are cleared before the check, so the tag stays hidden when the
        // screen is rebuilt.
        if (view.getId() == R.id.check_new_version_layout) {
            Codec.hasNewVersion = false;
            hideNewVersionTag();
            UpdateManager.getInstance().checkUpdate(this);
        } else if (view.getId() == R.id.userProtocal) {
            // Skipping the launch when a web view is already in front stops a quick second tap
            // from stacking another copy.
            if (ActivityStack.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class) {
                Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
                intent.putExtra("key_url", ApiUrls.getUrl(ApiEndpoint.USER_AGREEMENT));
                intent.putExtra("key_ui_type", 4);
                intent.putExtra("USERAGREEMENT_TYPE", 2);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.appWeibo) {
            if (ActivityStack.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class) {
                Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
                // This row and the beian row load fixed URL literals with ui type 13, while the
                // agreement and help rows take their URLs from ApiUrls endpoints.
                intent.putExtra("key_url", "http://weibo.example/1234567890");
                intent.putExtra("key_ui_type", 13);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.copyright_beianText) {
            if (ActivityStack.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class) {
                Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
                intent.putExtra("key_url", "https://beian.miit.gov.cn/#/home");
                intent.putExtra("key_ui_type", 13);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.rlHelp) {
            if (ActivityStack.getInstance().getTopActivity().getClass() != WebViewOfBrowseActivity.class) {
                Intent intent = new Intent(this, WebViewOfBrowseActivity.class);
                intent.putExtra("key_url", ApiUrls.getUrl(ApiEndpoint.HELP));
                intent.putExtra("key_ui_type", 6);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.get_pay_state_layout) {
            // A new dialog is built on each tap.
            new PayStateDialog(this).show();
        } else if (view.getId() == R.id.rlWelcom) {
            WelcomeActivity.start(this, false);
        } else if (view.getId() == R.id.ensure_agreement_Tv) {
            if (this.agreementCheckBox != null) {
                this.agreementCheckBox.setChecked(!this.agreementCheckBox.isChecked());
            }
        }
    }

    /**
     * setContentView must run before initTitleBar and initViews, because both look up views in
     * this layout; otherwise findViewById returns null.
     */
    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        initTitleBar();
        initViews();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        // The root view is passed to Codec.recycleView after the superclass teardown.
        Codec.recycleView(findViewById(R.id.rootLayout));
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        if (this.agreementCheckBox != null) {
            this.agreementCheckBox.setChecked(TimeUtils.isAgreementAccepted());
        }
    }
}
