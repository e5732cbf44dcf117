/*
 * Shows a native toast for the toast bridge action, choosing a success, fail or plain style from
 * the type parameter. No bridge result is sent back to the page.
 */
package com.obravex.h5plugin.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;
import com.obravex.uikit.util.ToastUtils;

public class ToastPlugin extends H5SimplePlugin {
    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("toast");
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        if ("toast".equals(event.getAction())) {
            showToast(event.getActivity(), event.getParam(), context);
            // Returning true stops the action from reaching other handlers.
            return true;
        }
        return super.interceptEvent(event, context);
    }

    /**
     * @param param    执行参数, 支持: string: type:'info' | 'success' | 'fail'; text; number: duration
     */
    public void showToast(Activity activity, JSONObject param, H5BridgeContext bridge) {
        String type = H5Utils.getString(param, "type", "info");
        String text = H5Utils.getString(param, "text", "");
        int duration = H5Utils.getInt(param, "duration", 2000);
        // Success and fail toasts take only a long or short flag, and anything over 2000 ms counts
        // as long. For example, 3000 is long and 2000 is short. Plain toasts get the exact
        // duration instead.
        boolean longToast = duration > 2000;
        // Empty or missing text shows nothing at all.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if ("success".equals(type)) {
            ToastUtils.showSuccessToast(activity, text, longToast);
        } else if ("fail".equals(type)) {
            ToastUtils.showFailToast(activity, text, longToast);
        } else {
            ToastUtils.showToast(activity, text, duration);
        }
    }
}
