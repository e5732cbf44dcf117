/*
 * Keeps process-wide app state behind static accessors that all read one private State. init must
 * run first: it stores the Application and its context, the environment name, the default locale,
 * package-derived AppInfo2 and a file-provider authority. It also registers a lifecycle listener
 * that keeps the foreground flag and the top activity current. The environment names "online" and
 * "pre" each select an integer index, and any other name selects the dev index, which picks the
 * security key from SecurityBox's key store. Before init, the getters that read appInfo throw
 * NullPointerException.
 */
package com.obravex.baseutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obravex.baseutil.monitor.AppStateMonitor;
import com.obravex.baseutil.monitor.ScreenMonitor;
import com.obravex.common.log.LiteLogger;
import com.obravex.security.SecurityBox;

import java.util.Locale;

public class Platform {

    private static final State state = new State();

    /**
     * Passes null as the authority, so through this entry point the authority is always the
     * package name plus ".fileprovider".
     */
    public static void init(Application app, String env, final String appKey, final String platform, final String product) {
        state.init(app, env, appKey, platform, product, null);
    }

    /**
     * Can run before or after init, because getSecurityKey and getEnvIndex read the indexes at
     * call time.
     */
    public static void setSecurityIndexes(int onlineIndex, int preIndex, int devIndex) {
        state.setSecurityIndexes(onlineIndex, preIndex, devIndex);
    }

    public static Context getContext() {
        return state.getContext();
    }

    public static Application getApplication() {
        return state.getApplication();
    }

    public static boolean isDev() {
        return state.isDev();
    }

    public static boolean isOnline() {
        return state.isOnline();
    }

    public static boolean isPre() {
        return state.isPre();
    }

    /**
     * Returns null before the first activity starts and after the recorded top activity is
     * destroyed.
     */
    public static Activity getTopActivity() {
        return state.getTopActivity();
    }

    public static String getPlatformName() {
        return state.appInfo.platformName;
    }

    public static String getUserAgent() {
        return state.appInfo.userAgent;
    }

    public static String getPackageName() {
        return state.appInfo.packageName;
    }

    public static String getVersionName() {
        return state.appInfo.versionName;
    }

    /**
     * For versionName "1.2.3_beta" this is "1.2.3".
     */
    public static String getShortVersion() {
        return state.appInfo.shortVersion;
    }

    public static int getVersionCode() {
        return state.appInfo.versionCode;
    }

    public static String getFullId() {
        return state.appInfo.fullId;
    }

    public static String getSecurityKey() {
        return state.getSecurityKey();
    }

    public static Locale getLocale() {
        return state.locale;
    }

    // 按环境名返回对应的安全密钥索引
    public static int getEnvIndex(String env) {
        // Takes an explicit env instead of the one given to init; any other string, null included,
        // yields devIndex.
        if ("online".equals(env)) {
            return state.onlineIndex;
        } else if ("pre".equals(env)) {
            return state.preIndex;
        } else {
            return state.devIndex;
        }
    }

    public static String getFileProviderAuthority() {
        return state.fileProviderAuthority;
    }

    private static class State {

        @SuppressLint("StaticFieldLeak")
        private Application application;
        @SuppressLint("StaticFieldLeak")
        private Context context;

        private String env;
        /**
         * Set true on every activity start and false when a stop reports that the app entered the
         * background.
         */
        private boolean foreground = true;
        private AppInfo2 appInfo;
        private Locale locale;

        private Activity topActivity;

        /**
         * Online and pre share index 1 until setSecurityIndexes overrides them.
         */
        private int onlineIndex = 1;
        private int preIndex = 1;
        private int devIndex = 0;

        private String fileProviderAuthority;

        public Context getContext() {
            return context;
        }

        void init(Application app, String env, final String appKey, final String platform, final String product, final String fileProviderAuthority) {
            this.application = app;
            this.context = app.getApplicationContext();
            this.env = env;
            this.locale = Locale.getDefault();
            this.appInfo = new AppInfo2(app, appKey, platform, product);
            // A null or empty argument falls back to the package name with ".fileprovider"
            // appended.
            this.fileProviderAuthority = TextUtils.isEmpty(fileProviderAuthority) ? appInfo.packageName + ".fileprovider" : fileProviderAuthority;
            ScreenMonitor.getInstance().init(app);

            AppStateMonitor.getInstance().init(app);
            // Both start and resume record the activity, so topActivity follows the most recently
            // shown one.
            AppStateMonitor.getInstance().addListener(new AppStateMonitor.AbsAppStateListener() {
                @Override
                protected void onActivityStart(Activity activity, boolean firstStart) {
                    foreground = true;
                    topActivity = activity;
                }

                @Override
                protected void onActivityResumed(Activity activity) {
                    topActivity = activity;
                }

                @Override
                protected void onActivityStop(Activity activity, boolean appEnteredBg) {
                    foreground = !appEnteredBg;
                }

                @Override
                protected void onActivityDestroyed(Activity activity) {
                    // Clears only when the destroyed activity is still the recorded top, so
                    // destroying an older activity leaves a newer top in place.
                    if (topActivity == activity) {
                        topActivity = null;
                    }
                }
            });
        }

        Application getApplication() {
            return application;
        }

        Activity getTopActivity() {
            return topActivity;
        }

        /**
         * Exact match on the init env; a name matching none of the three makes all checks false,
         * yet getSecurityKey still treats it as dev.
         */
        boolean isDev() {
            return "dev".equals(env);
        }

        boolean isOnline() {
            return "online".equals(env);
        }

        boolean isPre() {
            return "pre".equals(env);
        }

        public void setSecurityIndexes(int onlineIndex, int preIndex, int devIndex) {
            this.onlineIndex = onlineIndex;
            this.preIndex = preIndex;
            this.devIndex = devIndex;
        }

        public String getSecurityKey() {

            int index;

            // Same mapping as getEnvIndex, applied to the env stored by init.
            if (isOnline()) {
                index = onlineIndex;
            } else if (isPre()) {
                index = preIndex;
            } else {
                index = devIndex;
            }

            return SecurityBox.getInstance().getKeyStore().getAppKeyAt(index);
        }
    }

    static class AppInfo2 {
        String versionName;
        int versionCode;

        String packageName;

        String shortVersion;

        String platformName;

        String userAgent;

        String appKey;

        String fullId;

        AppInfo2(@NonNull Context context, final String appKey, final String platform, final String product) {
            loadPackageInfo(context);
            // Must follow loadPackageInfo, because it derives from versionName.
            shortVersion = trimVersion(versionName);
            this.appKey = appKey;
            platformName = platform + "_android";
            userAgent = buildUserAgent(shortVersion, product);
            fullId = this.appKey + "@" + platformName + "_" + shortVersion;
        }


        /**
         * On NameNotFoundException the fields stay null or 0 and the failure is only logged, so
         * shortVersion becomes "".
         */
        private void loadPackageInfo(Context context) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
                packageName = packageInfo.packageName;

            } catch (PackageManager.NameNotFoundException e) {
                LiteLogger.debug("Platform", "Failed to init package info");
            }
        }

        private String buildUserAgent(String shortVersion, final String product) {
            // Wraps the product and the short version in parentheses, then adds two spaces,
            // "FullVersion/" and the untrimmed versionName.
            return "AliApp(" + product + "/" + shortVersion + ")" +
                    "  " +
                    "FullVersion/" + versionName;
        }

        // 去掉版本号中第一个'_'及其之后的部分
        private String trimVersion(String versionName) {
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }

            int underscoreIndex = versionName.indexOf('_');
            // A check of > 0 rather than >= 0 keeps a name that starts with an underscore whole,
            // so "_1" stays "_1".
            if (underscoreIndex > 0) {
                return versionName.substring(0, underscoreIndex);
            } else {
                return versionName;
            }
        }

    }
}
