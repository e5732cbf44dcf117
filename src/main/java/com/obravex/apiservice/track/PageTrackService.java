package com.obravex.apiservice.track;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.util.Map;

/**
 * 页面浏览时长跟踪服务：用于跟踪Activity/Fragment的浏览时长
 */
public interface PageTrackService {

    /**
     * 仅更新Activity上报property上报到onResume
     *
     * @hide
     */
    void updateActivityProperties(Activity activity, Map<String, String> properties);

    /**
     * 进入Activity，开始新的浏览记录
     * <p></p>
     * 在Activity的onResume()中调用
     *
     * @hide
     */
    void onActivityResume(Activity activity, String pageProperties, boolean idle);

    /**
     * 退出Activity，结束浏览记录
     * <p></p>
     * 在Activity的onPause()中调用
     *
     * @hide
     */
    void onActivityPause(Activity activity, boolean finishing);

    /**
     * 进入Fragment，开始新的浏览记录
     * <p></p>
     * 在Fragment的onResume()中调用
     *
     * @hide
     */
    void onFragmentResume(Fragment fragment, String pageProperties, boolean idle);

    /**
     * 退出Fragment，结束浏览记录
     * <p></p>
     * 在Fragment的onPause()中调用
     *
     * @hide
     */
    void onFragmentPause(Fragment fragment, boolean finishing);


    /**
     * 当Activity/Fragment的可见性发生变化时，更新浏览记录状态。Activity可见性变化时调用 Fragment在是否可见性变化且Activity已Resumed时调用
     *
     * @hide
     */
    void onFragmentVisibleChange(Fragment fragment, boolean visible, String pageId, boolean idle);

    /**
     * 仅更新Fragment上报property上报到onResume
     *
     * @hide
     */
    void updateFragmentProperties(Fragment fragment, Map<String, String> properties);

}
