/*
 * Base fragment that reports its lifecycle and visibility to a page-tracking service and records
 * create, start and pause through PageTrace. It also offers a reusable loading dialog hosted by
 * the child fragment manager. Each tracking callback looks the service up again and skips tracking
 * when none is registered. Visibility combines the fragment's own hint with every ancestor's hint,
 * and that combined value gates the loading dialog. Subclasses can supply extra page properties,
 * which are sent on pause, and can opt out of tracking through isIgnore.
 */
package com.obravex.uiskeleton.baseui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.apiservice.track.PageTrackService;
import com.obravex.common.perf.PageTrace;
import com.obravex.uikit.widget.fragmentdialog.LoadingDialogFragment;

import java.util.Map;

public class BaseFragment extends Fragment {
    private LoadingDialogFragment mProgressDialog;

    /**
     * Returns early when the combined visibility is false, so a fragment inside a hidden parent
     * never shows the dialog. The dialog instance is created once and reused. Its text is updated
     * even when it is already showing.
     */
    protected void showProgressDialog(String content) {

        if (!getUserVisibleHint()) {
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialogFragment();
        }

        mProgressDialog.setInfo(content);
        // The isAdded check keeps a second call from adding the same dialog fragment twice.
        if (isVisible() && !mProgressDialog.isAdded()) {
            mProgressDialog.show(getChildFragmentManager(), "progress_dialog");
            // Runs the show transaction at once, so a call made right after this one already sees
            // isAdded() true.
            getChildFragmentManager().executePendingTransactions();
        }
    }

    protected void dismissDialog() {
        if (mProgressDialog != null) {
            // Allowing state loss lets this run from onDestroyView even after the instance state
            // has been saved.
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The service is looked up on every callback. A null result means no tracker is
        // registered, and tracking is skipped.
        PageTrackService service = BundlePlatform.getBundleContext().getGlobalService(PageTrackService.class);
        if (service != null) {
            service.onFragmentResume(this, getFragmentName(), isIgnore());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTrace.traceFragmentPaused(getFragmentName());

        PageTrackService service = BundlePlatform.getBundleContext().getGlobalService(PageTrackService.class);
        if (service != null) {
            // Properties are pushed before onFragmentPause. With the default getPageProperties
            // returning null, updatePageProperties returns without calling the service.
            Map<String, String> pageProperties = getPageProperties();
            updatePageProperties(service, this, pageProperties);
            service.onFragmentPause(this, isIgnore());
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        PageTrackService service = BundlePlatform.getBundleContext().getGlobalService(PageTrackService.class);
        if (service != null) {
            // Forwards the raw isVisibleToUser argument, not the combined value returned by
            // getUserVisibleHint.
            service.onFragmentVisibleChange(this, isVisibleToUser, getFragmentName(), isIgnore());
        }
    }


    /**
     * 更新页面扩展属性，结合业务场景，获取动态属性
     *
     * @param service     页面追踪服务
     * @param fragment    对应的Fragment
     * @param pageExtProp 页面属性键值对
     */
    public void updatePageProperties(PageTrackService service, Fragment fragment, Map<String, String> pageExtProp) {
        // Does nothing when any argument is null or the map is empty.
        if (service == null || fragment == null || pageExtProp == null || pageExtProp.isEmpty()) {
            return;
        } else {
            service.updateFragmentProperties(fragment, pageExtProp);
        }
    }

    protected String getFragmentName() {
        // Used as the name for both PageTrace and the tracking service.
        return this.getClass().getSimpleName();
    }

    /**
     * 获取父Fragment是否visible
     */
    public boolean getParentUserVisibleHint() {
        // Walks up the parents and returns false at the first hidden ancestor. A fragment with no
        // parent yields true.
        Fragment pFragment = getParentFragment();
        while (pFragment != null) {
            if (!pFragment.getUserVisibleHint()) {
                return false;
            }
            pFragment = pFragment.getParentFragment();
        }

        return true;
    }

    /**
     * 判断自身是否visible，此时结合了父容器是否visible
     */
    @Override
    public boolean getUserVisibleHint() {
        // Example: the fragment's own hint is true but its grandparent's hint is false, so the
        // result is false.
        return super.getUserVisibleHint() && getParentUserVisibleHint();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissDialog();
    }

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

    /**
     * 获取页面属性
     */
    public Map<String, String> getPageProperties() {
        // The default null means no properties are sent on pause.
        return null;
    }

    /**
     * 是否忽略页面的追踪
     */
    protected boolean isIgnore() {
        // Passed to every tracking-service call. The default false keeps tracking on.
        return false;
    }
}
