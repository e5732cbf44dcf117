/*
 * Reacts to push events saying this device was deleted or frozen by signing the user out. When the
 * current top activity can host fragments and the push carries both a title and a text, a
 * non-cancelable dialog shows them and the sign-out happens on its OK button; otherwise the
 * sign-out happens at once. Events of any other business type, and events arriving while there is
 * no top activity, are ignored.
 */
package com.alibaba.cloudmeeting.push;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alibaba.cloudmeeting.R;
import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.EventReceiver;
import com.obravex.baseutil.Platform;
import com.obravex.thanosapiservice.push.AliyunPushEventData;
import com.obravex.thanosapiservice.user.IUserService;
import com.obravex.uikit.widget.fragmentdialog.ConfirmDialogFragment;

public class DeviceMngPushHandler implements EventReceiver<AliyunPushEventData> {
    private final String EVENT_DELETE_DEVICE = "DELETE_DEVICE";
    private final String EVENT_FROZEN_DEVICE = "FROZEN_DEVICE";
    @Override
    public void onEvent(AliyunPushEventData data) {
        if (data == null) {
            return;
        }

        // The type match ignores case, so "delete_device" counts the same as "DELETE_DEVICE".
        if (!EVENT_DELETE_DEVICE.equalsIgnoreCase(data.getBizMsgType())
                && !EVENT_FROZEN_DEVICE.equalsIgnoreCase(data.getBizMsgType())) {
            return;
        }

        // 1. 获取当前前台的Activity
        Activity foregroundActivity = Platform.getTopActivity();
        if (foregroundActivity == null) {
            return;
        }

        // 2. 读取参数
        String title = data.getTitle();
        String message = data.getSummary();

        // 3. 展示通知
        if (foregroundActivity instanceof FragmentActivity && title != null && message != null) {
            // 弹出对话框
            ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
            dialogFragment
                    .setMessage(message)
                    .setTitle(title)
                    .setRightBtnText(Platform.getContext().getResources().getString(R.string.common_ok))
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IUserService userService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
                            if (userService != null) {
                                userService.logout();
                            }
                        }
                    });

            // Not cancelable, so back or an outside tap does not close it and skip the sign-out.
            dialogFragment.setCancelable(false);

            dialogFragment.safeShow((FragmentActivity)foregroundActivity, "confirm_dialog");
        } else {
            // 直接登出
            IUserService userService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
            if (userService != null) {
                userService.logout();
            }
        }

    }
}
