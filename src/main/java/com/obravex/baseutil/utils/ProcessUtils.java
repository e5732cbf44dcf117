package com.obravex.baseutil.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Process helpers.
 */
public class ProcessUtils {

    /**
     * The name of the process this code runs in, or "" when the system does not list it.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return "";
    }
}
