/*
 * Static package helpers: one checks whether a package name appears in the installed package list,
 * the other starts that package's launch activity.
 */
package com.alibaba.cloudmeeting.live.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obravex.baseutil.Platform;

import java.util.List;

public class LiveShareUtils {
    public static boolean isPackageInstalled(String packagename) {
        if (packagename == null || packagename.isEmpty()) {
            return false;
        }
        Context context = Platform.getContext();
        PackageManager pm = context.getPackageManager();
        // Linear scan over every installed package; a null or empty name and an empty list both
        // give false.
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        if (installedPackages == null || installedPackages.isEmpty()) {
            return false;
        }
        for (int i = 0; i < installedPackages.size(); i++) {
            PackageInfo info = installedPackages.get(i);
            if (packagename.equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void openPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Context context = Platform.getContext();
        PackageManager manager = context.getPackageManager();
        // A null launch intent, as for a package without a launcher activity, makes this a silent
        // no-op.
        Intent intent = manager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // starting from a non-activity context requires a new task
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
