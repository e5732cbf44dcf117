/*
 * Shows and hides one shared loading dialog for an H5 page in response to the showLoading and
 * hideLoading bridge actions. The plugin keeps a single LoadingDialogFragment and drops show
 * requests that arrive within 100 ms of the last accepted one. It can also defer a show through a
 * DelayedLoadingTask posted to the main thread. hideLoading cancels any pending task before
 * dismissing, and onRelease calls hideLoading so the dialog does not outlive the plugin.
 */
package com.obravex.h5plugin.plugin;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;
import com.obravex.uikit.widget.fragmentdialog.LoadingDialogFragment;

public class LoadingDialogPlugin extends H5SimplePlugin {

    /**
     * Created lazily on the first show and reused by both immediate and delayed shows, so a single
     * hide dismisses whichever path showed it.
     */
    private LoadingDialogFragment dialogFragment;
    /**
     * Holds only the most recent delayed show; an earlier one is marked cancelled when it is
     * replaced.
     */
    private DelayedLoadingTask pendingTask;
    /**
     * Time of the last accepted show, in milliseconds, used for the 100 ms throttle.
     */
    private long lastShowTime = 0;

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("showLoading");
        filter.addAction("hideLoading");
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        if ("showLoading".equals(action)) {
            showLoading(event.getActivity(), event.getParam());
            return true;
        } else if ("hideLoading".equals(action)) {
            hideLoading();
            return true;
        }
        return super.interceptEvent(event, context);
    }

    void showLoading(Activity activity, JSONObject param) {
        // A support FragmentManager is needed to show the fragment, so other activities are
        // ignored without any reply.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        if (dialogFragment == null) {
            dialogFragment = new LoadingDialogFragment();
        }
        String info = H5Utils.getString(param, "text");
        // The default -1, or any value up to 0, shows the dialog immediately.
        int delay = H5Utils.getInt(param, "delay", -1);
        final FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        // The throttle covers both immediate and delayed requests. For example, a show at t=1000
        // is accepted, one at t=1050 is dropped, and one at t=1100 is accepted because 100 is not
        // less than 100.
        if ((System.currentTimeMillis() - lastShowTime) < 100) {
            return;
        }
        lastShowTime = System.currentTimeMillis();
        if (delay > 0) {
            if (pendingTask != null) {
                // The flag is set directly rather than through cancel(), so a dialog the old task
                // already showed stays on screen.
                pendingTask.cancelled = true;
            }
            pendingTask = new DelayedLoadingTask(dialogFragment, fm, info);
            H5Utils.runOnMain(pendingTask, delay);
            return;
        }
        try {
            // Empty text keeps whatever info the dialog showed last time.
            if (!TextUtils.isEmpty(info)) {
                dialogFragment.setInfo(info);
            }
            // An already visible dialog only gets its text updated; showing it again would add the
            // same fragment a second time.
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                return;
            }
            FragmentTransaction ft = fm.beginTransaction();
            dialogFragment.show(ft, "loading_dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void hideLoading() {
        if (pendingTask != null) {
            // 提前取消掉延迟任务
            pendingTask.cancel();
            pendingTask = null;
        }
        // A non-null fragment manager means the fragment is currently added. The state-loss
        // variant allows dismissal even after the activity has saved its state.
        if (dialogFragment != null && dialogFragment.getFragmentManager() != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onRelease() {
        hideLoading();
        super.onRelease();
    }

    static class DelayedLoadingTask implements Runnable {
        private LoadingDialogFragment dialogFragment;
        private FragmentManager fragmentManager;
        private String info;
        private boolean cancelled = false;

        public DelayedLoadingTask(LoadingDialogFragment dialogFragment, FragmentManager fragmentManager, String info) {
            this.dialogFragment = dialogFragment;
            this.fragmentManager = fragmentManager;
            this.info = info;
        }

        public void cancel() {
            cancelled = true;
            // The task may already have run, so cancelling also dismisses the dialog it showed.
            if (dialogFragment != null && dialogFragment.isVisible()) {
                dialogFragment.dismissAllowingStateLoss();
            }
        }

        @Override
        public void run() {
            // A task that was replaced or hidden before its delay ran out does nothing.
            if (cancelled || dialogFragment == null || fragmentManager == null) {
                return;
            }
            try {
                if (!TextUtils.isEmpty(info)) {
                    dialogFragment.setInfo(info);
                }
                if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                    return;
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();
                dialogFragment.show(ft, "loading_dialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
