/*
 * Initialises the networking holder and the message SDK once per instance. It compares the current
 * process name with the package name, so the message SDK is set up only in the app's main process
 * while the networking holder is set up in every process that registers. A volatile flag records
 * success, and the process name is looked up once and cached.
 */
package com.obravex.message.provider.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.obravex.baseutil.Platform;
import com.obravex.common.log.Logger;
import com.obravex.message.init.MessageInstanceHolder;
import com.obravex.message.init.MtopInstanceHolder;
import com.obravex.message.provider.MessageRegisterProvider;
import com.obravex.message.service.MessageServiceImpl;

import java.util.List;

/**
 * 注册提供默认实现
 */
public class RegisterProviderImpl implements MessageRegisterProvider {
    private static final String logTag = Logger.tagOf(MessageServiceImpl.class);
    /**
     * Set only after initInstances returns; if initialisation throws, it stays false and a later
     * register call tries again.
     */
    private volatile boolean registered = false;
    private String processName;

    @Override
    public void register(Context context, String appKey, String appSecret, int bizIndex) {
        try {
            if (!registered) {
                // On Android the main process carries the package name as its process name; other
                // processes of the app have different names and skip the SDK init.
                boolean isMainProcess = TextUtils.equals(
                        context.getPackageName(), findProcessName(context));
                initInstances(context, isMainProcess, appKey, appSecret, bizIndex);
                registered = true;
            }
        } catch (Exception e) {
            Logger.debugThrowable("LiveMessage", logTag, "initPowerMsg, Failed to init powermessage", e);
        }
    }

    /**
     * 初始化Mtop和消息SDK
     *
     * @param context Context
     */
    private void initInstances(Context context, boolean isMainProcess, String appKey, String appSecret, int bizIndex) {
        // Runs before the main-process check, so it executes in every process that calls register,
        // with null as its second and third arguments.
        MtopInstanceHolder.init(context, null, null);
        if (isMainProcess) {
            Logger.debugFormat("LiveMessage", logTag, "initPowerMsg is %s, appkey is %s",
                    new Object[]{Platform.getFullId(), Platform.getSecurityKey()});
            MessageInstanceHolder.getInstance().init(appKey, appSecret, bizIndex);
        }
    }


    /**
     * 获取进程名
     *
     * @param context 上下文
     * @return 进程名
     */
    private String findProcessName(Context context) {
        if (processName != null) {
            return processName;
        }

        // Set to empty before the search, so a process with no matching entry caches "" and counts
        // as not the main process on later calls.
        processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses();
        // Each entry whose pid equals this process's pid overwrites the name, so the last match
        // wins.
        for (ActivityManager.RunningAppProcessInfo processInfo : processList) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName;
            }
        }
        return processName;
    }
}
