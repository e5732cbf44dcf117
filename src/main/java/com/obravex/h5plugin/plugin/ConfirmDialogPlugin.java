/*
 * Handles the page's "confirm" call with a two-button dialog and answers with {"ok": true} or
 * {"ok": false}. showConfirm reads the title, message and button labels with defaults, wires three
 * listeners to the captured bridge context, and shows the fragment under the "confirm_dialog" tag.
 */
package com.obravex.h5plugin.plugin;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;
import com.obravex.h5plugin.R;
import com.obravex.uikit.util.DialogHelper;
import com.obravex.uikit.widget.fragmentdialog.ConfirmDialogFragment;

/**
 * use confirmdialog
 */
public class ConfirmDialogPlugin extends H5SimplePlugin {
    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("confirm");
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        if ("confirm".equals(event.getAction())) {
            // Returns showConfirm's result directly, so in a host that is not a FragmentActivity
            // the event is not marked as intercepted and no dialog appears.
            return showConfirm(event.getActivity(), event.getParam(), context);
        }

        return super.interceptEvent(event, context);
    }

    private boolean showConfirm(final Activity activity, JSONObject data, final H5BridgeContext context) {
        if (activity instanceof FragmentActivity) {
            String title = H5Utils.getString(data, "title", "");
            String message = H5Utils.getString(data, "message", "");
            String okButton = H5Utils.getString(data, "okButton", activity.getString(R.string.confirmdialog_confirm));
            String cancelButton = H5Utils.getString(data, "cancelButton",
                    activity.getString(R.string.confirmdialog_cancel));

            ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
            // The left button is cancel and the right button is OK; every listener replies through
            // the same captured context.
            dialogFragment.setTitle(title).setMessage(message)
                    .setLeftBtnText(cancelButton).setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject result = new JSONObject();
                    result.put("ok", false);
                    context.sendBridgeResult(result);
                }
            }).setRightBtnText(okButton).setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject result = new JSONObject();
                    result.put("ok", true);
                    context.sendBridgeResult(result);
                }
            }).setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject result = new JSONObject();
                    result.put("ok", false);
                    context.sendBridgeResult(result);
                }
            });
            DialogHelper.showDialog((FragmentActivity) activity, dialogFragment, "confirm_dialog");

            return true;
        }

        return false;
    }
}
