/*
 * Handles the page's "alert" call by showing a one-button dialog fragment with the given message
 * and button text. Missing fields fall back to an empty message and the localized confirm label,
 * and no result is sent back to the page.
 */
package com.obravex.h5plugin.plugin;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;
import com.obravex.h5plugin.R;
import com.obravex.uikit.util.DialogHelper;
import com.obravex.uikit.widget.fragmentdialog.AlertDialogFragment;

/**
 * Show alert dialog
 */
public class AlertDialogPlugin extends H5SimplePlugin {
    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("alert");
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        if ("alert".equals(event.getAction())) {
            showAlert(event.getActivity(), event.getParam());
            // The event is consumed even when showAlert returns false, so a host that is not a
            // FragmentActivity simply shows nothing.
            return true;
        }

        return super.interceptEvent(event, context);
    }

    private boolean showAlert(Activity activity, JSONObject data) {
        // DialogHelper needs a FragmentActivity to host the fragment; any other activity makes
        // this return false.
        if (activity instanceof FragmentActivity) {
            String message = H5Utils.getString(data, "message", "");
            String button = H5Utils.getString(data, "button", activity.getString(R.string.confirmdialog_confirm));

            AlertDialogFragment dialogFragment = new AlertDialogFragment();
            dialogFragment.setInfo(message).setButtonText(button);
            DialogHelper.showDialog((FragmentActivity) activity, dialogFragment, "alert_dialog");

            return true;
        }

        return false;
    }
}
