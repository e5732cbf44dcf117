/*
 * Shared settings that every library initializer receives. It holds the application, the
 * main-process flag, the app key and the network environment, plus an optional ttid, secret,
 * channel and logging and crash flags. Instances come only from the nested Builder: its
 * constructor validates the required values, its setters fill the optional ones, and build returns
 * the object it built. Several getters are aliases over netEnv, debuggable and logEnabled. Others
 * derive values from the Application's package info or the device's build display string.
 */
package com.obravex.footstone.libinit;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CommonInitConfig {
    protected Application application;
    protected Context context;

    protected String ttid;
    protected String secret;
    protected String channel;
    protected boolean debuggable = false;
    protected boolean logEnabled = false;
    protected boolean mainProcess = false;
    protected boolean async = false;
    protected boolean crashEnabled = false;

    protected String appKey;
    /**
     * group starts as "default". netEnv starts at -1, the unset value the Builder constructor
     * rejects.
     */
    protected String group = "default";
    protected int netEnv = -1;

    /**
     * Source-retention marker for netEnv ints, so there is no runtime check. The builder rejects
     * only -1.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetEnv {
    }

    /**
     * Private, so instances come only from Builder, which guarantees application and appKey are
     * set.
     */
    private CommonInitConfig() {
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isMainProcess() {
        return mainProcess;
    }

    public boolean isCrashEnabled() {
        return crashEnabled;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getGroup() {
        return group;
    }

    public String getTtid() {
        return ttid;
    }

    public String getChannel() {
        return channel;
    }

    public int getNetEnv() {
        return netEnv;
    }

    /**
     * The initializers read netEnv under these names.
     */
    public int getEnv() {
        return netEnv;
    }

    public int getEnvironment() {
        return netEnv;
    }

    public int getLaunchEnv() {
        return netEnv;
    }

    public boolean isDebug() {
        return debuggable;
    }

    /**
     * Whether the tracker logs, as handed to UT.
     */
    public boolean getTrackerTag() {
        return logEnabled;
    }

    public boolean isAliyunos() {
        // Lowercases Build.DISPLAY and looks for "yunos". For example, "YunOS_5.1" gives true, and
        // a null DISPLAY gives false without throwing.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("yunos");
    }

    /**
     * The application's label and version name from its package.
     */
    public String getAppName() {
        // loadLabel returns a CharSequence, which String.valueOf turns into a String. application
        // is non-null because the Builder demands it.
        return String.valueOf(application.getApplicationInfo().loadLabel(application.getPackageManager()));
    }

    public String getAppVersion() {
        try {
            // Reads versionName from this app's own package and returns null if the package
            // manager throws NameNotFoundException.
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getVersion() {
        return getAppVersion();
    }

    public static class Builder {
        private CommonInitConfig config;

        public Builder(Application application, boolean isMainProcess, String appKey, @NetEnv int netEnv) {
            // Example: a null application, an empty appKey, or netEnv -1 throws before any object
            // exists.
            if (application == null || TextUtils.isEmpty(appKey) || netEnv == -1) {
                throw new IllegalArgumentException("CommonInitConfig.Builder() Required parameter missing, Please check");
            }

            config = new CommonInitConfig();
            config.application = application;
            config.mainProcess = isMainProcess;
            config.appKey = appKey;
            config.netEnv = netEnv;
        }

        public CommonInitConfig build() {
            // Returns the same instance on every call, so setters called after build still change
            // configs already handed out.
            return config;
        }

        public Builder setContext(@NonNull Context context) {
            this.config.context = context;
            return this;
        }

        public Builder setTtid(@NonNull String ttid) {
            this.config.ttid = ttid;
            return this;
        }

        public Builder setSecret(@NonNull String secret) {
            this.config.secret = secret;
            return this;
        }

        public Builder setChannel(@NonNull String channel) {
            this.config.channel = channel;
            return this;
        }

        public Builder setLogEnabled(boolean logEnabled) {
            this.config.logEnabled = logEnabled;
            return this;
        }

        public Builder setCrashEnabled(boolean crashEnabled) {
            this.config.crashEnabled = crashEnabled;
            return this;
        }
    }

}
