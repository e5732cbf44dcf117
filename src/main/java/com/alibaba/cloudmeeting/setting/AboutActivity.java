/*
 * Shows the about page: it sets the layout and status bar color, writes the app version into a
 * text view, and wires the title bar's back actions to close the page. It also wires two setting
 * rows to open the terms page and the policy page through the bundle router.
 */
package com.alibaba.cloudmeeting.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.main.widget.SettingItem;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.baseutil.Platform;
import com.obravex.uikit.util.StatusBarUtil;
import com.obravex.uikit.widget.StandardTitleBar;
import com.obravex.uiskeleton.baseui.BaseActivity;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_detail);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_bar), 0);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        initTitle();
        TextView textView = (TextView) findViewById(R.id.txtVersionInfo);
        // The version name is formatted into the about_version_code string resource, so the
        // surrounding wording comes from resources and only the version is inserted.
        textView.setText(getString(R.string.about_version_code, Platform.getVersionName()));
    }

    private void initTitle() {
        // The title bar id comes from another module's R class, which the layout inflated above
        // must contain, or findViewById returns null.
        StandardTitleBar titleBar = findViewById(com.alibaba.live.anchor.R.id.titleBar);
        titleBar.setOnActionListener((view, event) -> {
            // title bar actions that close this page
            if (event == StandardTitleBar.VIEW_TYPE_BACK || event == StandardTitleBar.VIEW_TYPE_BACKTEXT) {
                finish();
            }
        });
        new SettingItem(findViewById(R.id.userProtocol), R.string.settings_user_protocol, true).setOnItemClickListener(new SettingItem.OnItemClickListener() {
            @Override
            public void onItemClicked(View view) {
                // Routes the path "privacy/terms" through the bundle context, with this activity
                // as the launching context; the policy row below does the same with
                // "privacy/policy".
                BundlePlatform.getBundleContext().router(AboutActivity.this,"privacy/terms");
            }
        });
        new SettingItem(findViewById(R.id.privacyAgreement), R.string.settings_privacy_agreement, false).setOnItemClickListener(new SettingItem.OnItemClickListener() {
            @Override
            public void onItemClicked(View view) {
                BundlePlatform.getBundleContext().router(AboutActivity.this, "privacy/policy");
            }
        });
    }

    @Override
    public String getPageName() {
        // Returned to BaseActivity as this screen's fixed page identifier.
        return "Page_About";
    }
}
