// Stand-in for the Nebula H5 container (com.alipay.mobile.nebulacore.ui): the activity that shows a
// page opened by NebulaService.startPage. Back goes to the page as h5PagePhysicalBack first; the page
// closes with the activity.
package com.alipay.mobile.nebulacore.ui;

import android.os.Bundle;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.activity.H5BaseActivity;
import com.alipay.mobile.nebulacore.Nebula;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

public class H5Activity extends H5BaseActivity {
    public static final String EXTRA_BUNDLE = "nebula_h5_bundle";

    private H5PageImpl page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        H5Bundle bundle = Nebula.getService().takeBundle(getIntent().getStringExtra(EXTRA_BUNDLE));
        // A page activity comes from startPage only; without its bundle there is nothing to show.
        if (bundle == null) {
            finish();
            return;
        }
        page = Nebula.getService().openPage(this, bundle);
        setContentView(page.getContentView());
    }

    public H5PageImpl getPage() {
        return page;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (page != null) {
            page.onPause();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (page != null) {
            page.sendEvent("h5PagePhysicalBack", null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (page != null) {
            page.destroy();
        }
        super.onDestroy();
    }
}
