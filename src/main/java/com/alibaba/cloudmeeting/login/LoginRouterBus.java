/*
 * Resolves the "login/enter" route to one of two concrete login routes and passes the caller's
 * parameters through unchanged.
 */
package com.alibaba.cloudmeeting.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.cloudmeeting.utils.AppConfigs;
import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.RouterBus;

import java.util.Map;

public class LoginRouterBus implements RouterBus {
    private final String PATH = "login/enter";

    @Override
    public Intent process(Context context, Uri schema, String path, Map<String, String> parameters, int requestCode) {
        // Returns null for every other path, so this handler only answers "login/enter"; the
        // schema and requestCode are not used.
        if(!TextUtils.equals(PATH, path)){
            return null;
        }

        // AppConfigs.isOverSea picks "login/foreign"; otherwise "login/internal" is used.
        if(AppConfigs.isOverSea()){
            return BundlePlatform.getBundleContext().getRouterIntent(context, "login/foreign", parameters);
        }else {
            return BundlePlatform.getBundleContext().getRouterIntent(context, "login/internal", parameters);
        }
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
