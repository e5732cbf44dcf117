/*
 * Base dialog fragment that reports its lifecycle to PageTrace, and to a PageTrackService when one
 * is registered, using getFragmentName (the simple class name) as the page name. Creation, start
 * and pause go to PageTrace. Resume, pause and visibility changes go to the tracker together with
 * isIgnore, and on pause any page properties are pushed first. safeShow leaves showing to
 * DialogHelper, and onDismiss passes the dismissal on to mDismissListener when it is non-null.
 */
package com.obravex.uiskeleton.baseui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDialogFragment;

import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.apiservice.track.PageTrackService;
import com.obravex.common.perf.PageTrace;
import com.obravex.uikit.util.DialogHelper;

import java.util.Map;

public class BaseDialogFragment extends AppCompatDialogFragment {

    private DialogInterface.OnDismissListener mDismissListener = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageTrace.traceFragmentCreated(getFragmentName());
    }


    @Override
    public void onStart() {
        super.onStart();
        PageTrace.traceFragmentStarted(getFragmentName());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume is reported only to the tracker, not to PageTrace, and is skipped when no
        // PageTrackService is registered.
        PageTrackService tracker = BundlePlatform.getBundleContext().getGlobalService(PageTrackService.class);
        if (tracker != null) {
            tracker.onFragmentResume(this, getFragmentName(), isIgnore());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTrace.traceFragmentPaused(getFragmentName());

        PageTrackService tracker = BundlePlatform.getBundleContext().getGlobalService(PageTrackService.class);
        if (tracker != null) {
            // Properties are sent before onFragmentPause. The default getPageProperties returns
            // null, so nothing is sent unless a subclass overrides it.
            updatePageProperties(tracker, this, getPageProperties());
            tracker.onFragmentPause(this, isIgnore());
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        PageTrackService tracker = BundlePlatform.getBundleContext().getGlobalService(PageTrackService.class);
        if (tracker != null) {
            // Both true and false hints are reported, each with the current name and isIgnore
            // value.
            tracker.onFragmentVisibleChange(this, isVisibleToUser, getFragmentName(), isIgnore());
        }
    }

    public void safeShow(FragmentActivity activity, String tag) {
        DialogHelper.safeShow(activity, this, tag);
    }

    protected boolean isIgnore() {
        // Defaults to false; the value goes with every tracker call, so a subclass can return true
        // to mark itself.
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The base dismissal runs first, then the optional listener receives the same dialog.
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
    }

    /**
     * 更新Fragment属性
     * @param tracker 跟踪器
     * @param fragment 被跟踪的Fragment
     * @param properties Fragment属性
     */
    public void updatePageProperties(PageTrackService tracker,
                                        Fragment fragment,
                                        Map<String, String> properties) {
        if (tracker == null || fragment == null || properties == null || properties.isEmpty()) {
            return;
        }
        tracker.updateFragmentProperties(fragment, properties);
    }

    /**
     * 获取页面名字
     */
    protected String getFragmentName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public Map<String, String> getPageProperties() {
        return null;
    }
}
