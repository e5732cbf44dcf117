/*
 * Holds and dispatches deep-link intents that arrive from outside the app. A single shared
 * instance keeps at most one pending intent, which setPendingIntent overwrites and
 * popPendingIntent clears as it returns it, so a stored link is handled once. A link is allowed
 * only when its authority plus path matches an entry in the non-login list, or, for a signed-in
 * user, in the logged-in list; allowed links are routed with their String extras as properties.
 * The main route name is kept in a static field that the router activity reads.
 */
package com.alibaba.cloudmeeting.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.baseutil.Platform;
import com.obravex.thanosapiservice.user.IUserService;

import java.util.HashMap;
import java.util.Map;

/**
 * 外部路由 intent 中转，保存外部进来的 intent 跳转信息
 */
public class OutRouterHelper {
    private static OutRouterHelper mOuterStore = new OutRouterHelper();
    private Intent mOuterTask;
    /**
     * Defaults to "home"; setMainRouter replaces it for every later caller.
     */
    private static String sMainRouter = "home";
    private String[] sNotLoginWhiteList = new String[]{
            "meeting/join",
            "login"
    };

    private String[] sLoginedWhiteList = new String[]{
            "meeting/info",
            "meeting/schedule",
            "live/enter",
            "live/audience"
    };

    public static OutRouterHelper getInstance() {
        return mOuterStore;
    }

    private OutRouterHelper() {
    }

    public static void setMainRouter(String routerPath) {
        sMainRouter = routerPath;
    }

    static String getMainRouter() {
        return sMainRouter;
    }

    public void setPendingIntent(Intent intent) {
        mOuterTask = intent;
    }

    public boolean hasPendingRoute() {
        return mOuterTask != null;
    }

    private Intent popPendingIntent() {
        Intent intent = mOuterTask;
        mOuterTask = null;
        return intent;
    }

    /**
     * An empty or null string is refused before parsing.
     */
    public boolean canSkipping(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return false;
        }

        return canSkipping(Uri.parse(uriString));
    }

    boolean checkUriInNonLoginWhiteList(Uri uri) {
        if (uri == null) {
            return false;
        }
        String route = parsePath(uri);
        for (String node : sNotLoginWhiteList) {
            if (node.equals(route)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Routes in the non-login list pass whatever the login state; those in the logged-in list pass
     * only when a user service exists and reports a login. Any exception while checking is
     * swallowed and the link is refused.
     */
    boolean canSkipping(Uri uri) {
        if (uri == null) {
            return false;
        }
        IUserService userService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
        boolean isLogin = userService != null && userService.isLogin();
        try {
            String route = parsePath(uri);
            for (String node : sNotLoginWhiteList) {
                if (node.equals(route)) {
                    return true;
                }
            }

            if (isLogin) {
                for (String node : sLoginedWhiteList) {
                    if (node.equals(route)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * A null intent counts as needing login, and so does an intent with no data, since the
     * whitelist check returns false for a null uri.
     */
    public boolean checkIntentShouldLogin(Intent intent) {
        if (intent == null) {
            return true;
        }

        Uri uri = intent.getData();
        return !checkUriInNonLoginWhiteList(uri);
    }

    private boolean handleScheme(Context context, Uri uri, Map<String, String> props) {
        if (uri != null) {
            if (props == null) {
                props = new HashMap<>();
            }

            // A source value already supplied by the intent's extras is kept; only a missing one
            // gets the default.
            if (!props.containsKey("appRouterSource")) {
                props.put("appRouterSource", "outerApp");
            }

            return BundlePlatform.getBundleContext().router(context == null ? Platform.getContext() : context,
                    uri.toString(),
                    props);
        } else {
            return false;
        }
    }

    private String parsePath(Uri uri) {
        String authority = uri.getAuthority();
        String path = uri.getPath();
        return (authority == null ? "" : authority)
                + (path == null ? "" : path);
    }

    public boolean handlePendingIntent(Context context) {
        return handlePendingIntent(context, popPendingIntent());
    }

    public boolean handlePendingIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }

        boolean hasHandled = false;
        Uri uri = intent.getData();
        if (canSkipping(uri)) {
            Bundle bd = intent.getExtras();
            Map<String, String> props = new HashMap<>();

            if (bd != null) {
                for (String key : bd.keySet()) {
                    Object objValue = bd.get(key);
                    // Only String extras become route properties; numbers, booleans and other
                    // types are dropped.
                    if (objValue instanceof String) {
                        props.put(key, (String) objValue);
                    }
                }
            }

            hasHandled = handleScheme(context, uri, props);
        }

        return hasHandled;
    }
}
