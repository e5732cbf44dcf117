/*
 * Bootstraps each app process. It decides whether this is the main process, sets up the platform,
 * security box and page tracing, registers numbered init factories with InitManager and runs them,
 * then installs the monitor logger and tracker adapter. The main process also gets a notification
 * channel and the full factory set, while other processes skip the APM, permission and network
 * factories. isMainProcess compares the package name with the current process name, which
 * getCurrentProcessName looks up once and caches in a field.
 */
package com.alibaba.cloudmeeting;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.alibaba.cloudmeeting.initfactory.InitFactoryBundlePlatform;
import com.alibaba.cloudmeeting.initfactory.InitFactoryLoggor;
import com.alibaba.cloudmeeting.initfactory.InitFactoryNetwork;
import com.alibaba.cloudmeeting.initfactory.InitFactoryPermission;
import com.alibaba.cloudmeeting.initfactory.InitFactoryPush;
import com.alibaba.cloudmeeting.initfactory.InitFactoryPushRegister;
import com.alibaba.cloudmeeting.initfactory.InitFactorySecurityKit;
import com.alibaba.cloudmeeting.initfactory.InitFactorySiloApm;
import com.alibaba.cloudmeeting.initfactory.InitFactorySiloCore;
import com.alibaba.cloudmeeting.sls.SlsMonitorAdapter;
import com.obravex.baseutil.Platform;
import com.obravex.common.log.sls.SlsClient;
import com.obravex.common.perf.DefaultPageTraceAdapter;
import com.obravex.common.perf.PageTrace;
import com.obravex.common.track.MonitorDataModel;
import com.obravex.common.track.MonitorLogger;
import com.obravex.common.track.Tracker;
import com.obravex.common.track.UtTrackerAdapter;
import com.obravex.footstone.libinit.InitManager;
import com.obravex.security.SecurityBox;
import com.aliyun.sls.android.sdk.SLSLog;

public class MyApplication extends Application {

    /**
     * Computed once in onCreate before any factory is built; each factory receives it or a literal
     * false with the same value.
     */
    protected boolean isMainProcess = false;
    private String currentProcessName;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        isMainProcess = isMainProcess(this);

        // Runs before initLogger, which reads Platform.isDev, Platform.isOnline and
        // Platform.getShortVersion.
        Platform.init(this, BuildConfig.env, BuildConfig.chaneldId, "CloudMeeting", "CloudMeeting");

        SecurityBox.getInstance().init(this);

        PageTrace.setAdapter(new DefaultPageTraceAdapter());

        // Factory keys are distinct numbers per branch. The non-main branch reuses the main
        // branch's key for each factory they share, leaving no entry at 0, 2 or 10.
        if (isMainProcess) {
            initNotificationChannel();
            InitManager.addFactory(0, new InitFactorySiloApm(this, isMainProcess));
            InitManager.addFactory(1, new InitFactorySecurityKit(this, isMainProcess));
            InitManager.addFactory(2, new InitFactoryPermission(this, isMainProcess));
            InitManager.addFactory(3, new InitFactorySiloCore(this, isMainProcess));
            InitManager.addFactory(6, new InitFactoryPush(this, isMainProcess));
            InitManager.addFactory(8, new InitFactoryLoggor(this, isMainProcess));
            InitManager.addFactory(10, new InitFactoryNetwork(this, isMainProcess));
            InitManager.addFactory(12, new InitFactoryBundlePlatform(this, isMainProcess));
            InitManager.addFactory(13, new InitFactoryPushRegister(this, isMainProcess));
        } else {
            InitManager.addFactory(1, new InitFactorySecurityKit(this, false));
            InitManager.addFactory(3, new InitFactorySiloCore(this, false));
            InitManager.addFactory(6, new InitFactoryPush(this, isMainProcess));
            InitManager.addFactory(8, new InitFactoryLoggor(this, isMainProcess));
            InitManager.addFactory(12, new InitFactoryBundlePlatform(this, false));
            InitManager.addFactory(13, new InitFactoryPushRegister(this, isMainProcess));
        }

        // Called once, after whichever branch ran has added all its factories.
        InitManager.initAll();

        initLogger();

        Tracker.setAdapter(new UtTrackerAdapter());
    }

    /**
     * 是否为主进程
     *
     * @param context
     * @return
     */
    private boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurrentProcessName());
    }

    /**
     * 获取当前进程名称
     *
     * @return
     */
    private String getCurrentProcessName() {
        // Later calls return the cached name. An empty string is stored before the lookup, so when
        // no pid matches, the method yields an empty name and does not search again.
        if (currentProcessName != null) {
            return currentProcessName;
        }
        currentProcessName = "";
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running app processes and keeps the name of the one whose pid equals this
        // process's pid.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                currentProcessName = processInfo.processName;
            }
        }
        return currentProcessName;
    }

    private void initNotificationChannel() {
        // Channels exist only from API 26, so on older devices this method does nothing. The
        // channel uses high importance, lights and vibration, and is public on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            CharSequence name = getString(R.string.app_push_channel_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel("thanos_notification", name, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Android reads this array as alternating off and on durations in milliseconds,
            // starting with a 100 ms wait before the first vibration.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Builds an SLS client, wraps it in a monitor adapter carrying the build and environment data,
     * and installs that adapter as MonitorLogger's adapter.
     */
    private void initLogger() {
        SlsClient monitorClient = new SlsClient();
        monitorClient.configure(this,
                "http://cn-hangzhou.log.aliyuncs.com",
                "cloud-uem-biz-data",
                "cloudmeeting-client",
                "clouduem_sls_accessKeyId",
                "clouduem_sls_accessSecret");
        final MonitorLogger.MonitorLoggerAdapter adapter;
        adapter = new SlsMonitorAdapter(BuildConfig.env);
        // The environment label is dev when Platform.isDev is true, otherwise online when
        // Platform.isOnline is true, otherwise pre. For example, isDev false and isOnline true
        // gives online.
        adapter.updateDataModel(new MonitorDataModel(BuildConfig.buildId,
                "alilangAndroid",
                Platform.getShortVersion(),
                Platform.isDev() ? "dev" : (Platform.isOnline() ? "online" : "pre")));
        adapter.updateMonitorClient(monitorClient);
        MonitorLogger.installAdapter(adapter);
        // Switches off the SLS SDK's own logging once the adapter is installed.
        SLSLog.disableLog();
    }
}
