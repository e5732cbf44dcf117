/*
 * Puts a permission gate and the app.config action into the Nebula H5 bridge. onPrepare subscribes
 * the plugin to app.config, to every action of the supplied filter and to DEFAULT_OTHER_ACTION.
 * interceptEvent then runs before those actions are handled and asks the AppConfigHandler whether
 * the page URL may use the action; when it may not, it replies with an error and consumes the
 * event. handleEvent answers only app.config, by dispatching the call again as app.config.success
 * and replying success to the page. Every other action is left to other handlers.
 */
package com.alibaba.aliwork.h5container.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.aliwork.h5container.AppConfigHandler;
import com.alibaba.aliwork.h5container.R;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebulacore.Nebula;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

import java.util.ArrayList;
import java.util.Iterator;

public class AppConfigPlugin extends H5SimplePlugin {
    /**
     * Extra actions to subscribe in onPrepare; a null filter adds none.
     */
    private final H5EventFilter mEventFilter;
    private final AppConfigHandler mConfigHandler;

    /**
     * An event whose extra equals this string bypasses the permission check.
     */
    private static final String SKIP_PERMISSION_CHECK = "no_permission_check";

    /**
     * Actions registered by every instance, so each of them passes through the permission check in
     * interceptEvent. Because the list is static and shared, entries added to it before onPrepare
     * runs are registered too.
     */
    public static final ArrayList<String> DEFAULT_OTHER_ACTION = new ArrayList<String>() {
        {
            add("addEventCal");
            add("removeEventCal");
            add("vibrate");
            add("watchShake");
            add("isInstalledApp");

            add("setClipboard");
            add("getClipboard");


            add("setSharedData");
            add("getSharedData");
            add("removeSharedData");
            add("setSessionData");
            add("getSessionData");
            add("exitSession");
            add("popWindow");
            add("closeWebview");
            add("popTo");
            add("pushWindow");
            add("getNetworkType");
            add("sendSMS");
            add("checkJSAPI");
            add("showAlert");
            add("toast");
            add("actionSheet");
            add("rsa");
            add("confirm");
            add("startPackage");
            add("setTitle");
            add("readTitle");
            add("showTitlebar");
            add("hideTitlebar");
            add("showFavorites");
            add("hideFavorites");
            add("showReportBtn");
            add("hideReportBtn");
            add("showBackButton");
            add("hideBackButton");
            add("prefetchLocation");
            add("showToolbar");
            add("setToolbarMenu");
            add("hideToolbar");
            add("showLoading");
            add("hideLoading");
            add("showProgressBar");
            add("pullRefresh");
            add("canPullDown");
            add("showDomain");
            add("datePicker");
            add("restorePullToRefresh");
            add("titleClick");
            add("subtitleClick");
            add("optionMenu");
            add("showTips");
            add("clearAllCookies");
            add("getMtopToken");
            add("showTitleLoading");
            add("hideTitleLoading");
            add("setTitleColor");
            add("showPopMenu");
            add("setRightMenu");
        }
    };

    public AppConfigPlugin(AppConfigHandler configHandler, H5EventFilter eventFilter) {
        mConfigHandler = configHandler;
        mEventFilter = eventFilter;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        // app.config is registered here so that handleEvent receives it. It is not part of
        // DEFAULT_OTHER_ACTION, but it still goes through interceptEvent.
        filter.addAction("app.config");
        if (mEventFilter != null) {
            Iterator<String> iterator = mEventFilter.actionIterator();
            while (iterator.hasNext()) {
                filter.addAction(iterator.next());
            }
        }
        for (String action : DEFAULT_OTHER_ACTION) {
            filter.addAction(action);
        }
    }

    @Override
    public boolean interceptEvent(H5Event event, final H5BridgeContext bridgeContext) {
        // 是否是来自 js 调用java层native事件；
        String id = event.getId();
        // Events whose id starts with "native" skip the check. Returning false lets normal
        // handling go on.
        if (!TextUtils.isEmpty(id) && id.startsWith("native")) {
            return false;
        }

        Object obj = event.getExtra();
        // Only a String extra can match the bypass value; an extra of any other type goes on to
        // the check.
        if (obj instanceof String && SKIP_PERMISSION_CHECK.equals(obj)) {
            return false;
        }
        String action = event.getAction();
        // 完整url
        String uri = ((H5PageImpl)event.getTarget()).getUrl();
        // The error message needs an activity to load its string. With no activity, a denied call
        // is still intercepted, without an error message. The error code goes out as the string "4".
        Activity activity = event.getActivity();
        // js调用java时，权限检测未通过；
        if (!mConfigHandler.syncCheckPermission(uri, action)) {
            // After this reply, returning true consumes the event, so no handler runs the denied
            // action and the page receives only the error object.
            JSONObject errorObject = new JSONObject();
            if (activity != null) {
                errorObject.put("errorMessage", activity.getString(R.string.h5_jscall_no_permission));
            }
            errorObject.put("errorCode", "4");
            bridgeContext.sendBridgeResult(errorObject);
            return true;
        }
        // Permitted actions return false so the event continues on to its handler.
        return false;
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
        String action = event.getAction();
        // Only app.config is consumed here; false passes any other action on.
        if ("app.config".equals(action)) {
            checkConfig(event, bridgeContext);
            return true;
        } else {
            return false;
        }
    }

    /**
     * No condition is checked, so every app.config call is answered as a success.
     */
    private void checkConfig(H5Event event, final H5BridgeContext bridgeContext) {
        sendConfigSuccessEvent(event, bridgeContext);
    }

    /**
     * Builds a new event under the action app.config.success that carries the original params and
     * the same page target. It is dispatched with no bridge context, so listeners get no reply
     * channel. The original call is then answered with success as the string "true", not a
     * boolean.
     */
    private void sendConfigSuccessEvent(H5Event event, final H5BridgeContext bridgeContext) {
        H5Event.Builder builder = new H5Event.Builder();
        builder.action("app.config.success").param(event.getParam()).target(event.getTarget());
        H5Event newEvent = builder.build();
        Nebula.getDispatcher().dispatch(newEvent, null);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("success", "true");
        bridgeContext.sendBridgeResult(jsonObject);
    }

    @Override
    public void onRelease() {
    }
}
