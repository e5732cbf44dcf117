/*
 * Resolves a scheme to an Intent that launches the container activity of a registered tab setting.
 * A scheme equal to a setting's key opens that container. A scheme belonging to one of its tabs
 * also adds the tab index and scheme, which TabActivity.selectTabFromIntent reads. Settings come
 * from a HashMap, so when several could match, which one wins is not defined.
 */
package com.obravex.uiskeleton.tabpage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.alibaba.footstone.framework.RouterBus;

import java.util.Map;

public class TabPageRouteBus implements RouterBus {

    /**
     * These extra keys are shared with TabActivity, which reads them back from the launch intent.
     */
    public static final String KEY_TAB_CONTAINER = "containerScheme";
    public static final String KEY_TAB_INDEX = "tabIndex";
    public static final String KEY_TAB_SCHEME = "tabScheme";
    @Override
    public Intent process(Context context, Uri uri, String scheme, Map<String, String> extras, int options) {
        Map<String, TabPageSetting> settings = TabPageManager.getInstance().getSettings();
        if (settings == null) {
            return null;
        }

        for (Map.Entry<String, TabPageSetting> entry : settings.entrySet()) {
            String containerScheme = entry.getKey();
            TabPageSetting tempSetting = entry.getValue();
            Intent intent = null;
            // A scheme that names a whole container opens it without selecting a tab.
            if (containerScheme.equals(scheme)) {
                intent = createIntent(context, containerScheme, tempSetting, extras);
                return intent;
            } else if (tempSetting.hasScheme(scheme)) {
                intent = createIntent(context, entry.getKey(), tempSetting, extras);
                intent.putExtra(KEY_TAB_INDEX, tempSetting.indexOfScheme(scheme));
                intent.putExtra(KEY_TAB_SCHEME, scheme);
                return intent;
            }
        }

        return null;
    }

    @NonNull
    private Intent createIntent(Context context, String containerScheme, TabPageSetting tempSetting, Map<String, String> extras) {
        Intent intent;
        intent = new Intent();
        intent.putExtra(KEY_TAB_CONTAINER, containerScheme);

        // The container is launched as a class name inside the caller's own package.
        intent.setClassName(context.getPackageName(), tempSetting.getContainerName());
        // Caller extras are copied as string extras after the container key, so an extra with the
        // same key overrides it.
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        applyLaunchFlags(intent, tempSetting.getFlag());

        return intent;
    }

    private void applyLaunchFlags(Intent outIntent, String flag) {
        // Any flag other than these two, including null, adds no flags.
        if ("clearTask".equals(flag)) {
            outIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            outIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if ("clearTop".equals(flag)) {
            outIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            outIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Override
    public int getPriority() {
        return 6;
    }
}
