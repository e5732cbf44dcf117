/*
 * Routes http and https URIs to an H5 page in the ThanoWebpage app and answers every other scheme
 * with null.
 */
package com.alibaba.cloudmeeting.h5;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.footstone.framework.RouterBus;
import com.obravex.h5plugin.H5Manager;

import java.util.Map;

public class WebPageRouterBus implements RouterBus {

    public static final String DEFAULT_APP = "ThanoWebpage";

    @Override
    public Intent process(Context context, Uri uri, String uriString, Map<String, String> param, int requestCode) {

        String scheme = uri.getScheme();
        // A URI without a scheme gives null here, which fails both checks, so it is declined as
        // well.
        if (!("http".equals(scheme) || "https".equals(scheme))) {
            return null;
        }

        // The page is opened unless the request code is -1037
        if (requestCode != -1037) {
            H5Manager.getInstance().startPage(context, uri.toString(), DEFAULT_APP, "");
        }

        // The same action intent comes back whether or not a page was started.
        return new Intent("com.alibaba.footstone.action_on_activity");
    }

    @Override
    public int getPriority() {
        return 6;
    }
}
