/*
 * Static facade that forwards page events, custom events and user login to one Adapter. Each
 * method checks for an installed adapter and silently drops the call when none is set, so tracking
 * before setup loses the event without an error.
 */
package com.obravex.common.track;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * tracker class, forwards page events, custom events and user login to the installed Adapter
 */
public class Tracker {
    private static Adapter adapter;

    /**
     * Replaces any earlier adapter with no check; passing null turns every tracking call into a
     * no-op.
     */
    public static void setAdapter(Adapter adp) {
        adapter = adp;
    }

    /**
     * Sends one name/value detail with the page action through the four-argument onPageEvent
     * overload.
     */
    public static void trackPageEventDetail(String page, String action, String name, String value) {
        if (adapter != null)
            adapter.onPageEvent(page, action, name, value);
    }

    public static void trackPageEvent(String page, String action) {
        if (adapter != null)
            adapter.onPageEvent(page, action);
    }

    /**
     * 页面事件定制打点
     *
     * @param page    当前页面名称
     * @param action  点击事件定义的名称
     * @param details 点击事件定义的KV扩展字段
     */
    public static void trackPageEventWithParams(String page, String action, Map<String, String> details) {
        // The details map is passed through as-is, including null.
        if (adapter != null)
            adapter.onPageEvent(page, action, details);
    }

    /**
     * 主动登录
     *
     * @param uId       用户账号
     * @param nickName  用户昵称
     */
    public static void trackUserLogin(String uId, String nickName){
        if(adapter != null)
            adapter.onUserLogin(uId, nickName);
    }

    /**
     * Reaches only the map-based onEvent overload; a null extraArgs is passed unchanged.
     */
    public static void trackEvent(String module, String event, Map<String, String> extraArgs){
        if(adapter != null)
            adapter.onEvent(module, event, extraArgs);
    }

    /**
     * Implementations receive the calls forwarded by the static methods above; the onEvent
     * overloads that also take du receive it alongside the event data.
     */
    public interface Adapter {
        //set custom page event args
        void onPageEvent(String page, String action, String name, String value);

        //set custom page event for no args
        void onPageEvent(String page, String action);

        //set custom page with KV args
        void onPageEvent(String page, String action, Map<String, String> extraArgs);

        //custom events
        void onEvent(String page, String event);

        void onEvent(String page, String event, String value);

        void onEvent(String page, String event, String name, String value);

        void onEvent(String page, String event, Map<String, String> extraArgs);

        void onEvent(String page, String event, String value, long du);

        void onEvent(String page, String event, String name, String value, long du);

        void onEvent(String page, String event, Map<String, String> extraArgs, long du);

        void onPageStart(Object page, String pageName);

        void updatePageProperties(Object page, Map<String, String> properties);

        void onPageEnd(Object page);

        //exposure stat
        void refreshExposureTag(String action, String arg, HashMap<String, String> extraArgs);

        void startExposure(Activity activity);

        void exposureTag(View ref, String action, String arg);

        void exposureTag(View ref, String action, String arg, HashMap<String, String> extraArgs);

        void onUserLogin(String uId, String nickName);

        void onUserLogout();
    }
}
