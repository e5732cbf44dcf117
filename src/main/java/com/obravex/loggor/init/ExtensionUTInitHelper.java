/*
 * Configures UTAnalytics for the application. WindVane use and automatic page tracking are
 * switched off, then an anonymous IUTApplication answers the library's queries from the captured
 * parameters. When isdebug is set, real-time debugging is turned on through UTTeamWork with a
 * fixed endpoint and the caller's debug key. Otherwise only a debug log line is written.
 * TimeConsumer times the steps.
 */
package com.obravex.loggor.init;

import android.app.Application;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obravex.common.log.Logger;
import com.obravex.footstone.log.TimeConsumer;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;
import com.ut.mini.internal.UTTeamWork;

import java.util.HashMap;
import java.util.Map;

class ExtensionUTInitHelper {
    public static void initUTAnalytics(@NonNull final Application application, @NonNull final String debugKey, @NonNull final String appversion, @NonNull final String channel, @NonNull final String securityKey, @NonNull final boolean isdebug, @NonNull final boolean isAliyunOs) {
        final TimeConsumer.TimeRecord record = TimeConsumer.start("ExtensionUTInitHelper-->initUTAnalytics:");
        UTAnalytics.setDisableWindvane(true);
        UTAnalytics instance = UTAnalytics.getInstance();
        instance.turnOffAutoPageTrack();
        // The anonymous class captures the final parameters, so each getter returns exactly the
        // value passed to this call.
        instance.setAppApplicationInstance(application, new IUTApplication() {

            @Override
            public String getUTAppVersion() {
                return appversion;
            }

            @Override
            public String getUTChannel() {
                return channel;
            }

            @Override
            public IUTRequestAuthentication getUTRequestAuthInstance() {

                // A new authentication object wrapping securityKey is built on every call; none is
                // cached.
                return new UTSecuritySDKRequestAuthentication(securityKey);
            }

            @Override
            public boolean isUTLogEnable() {
                // UT logging follows the same isdebug flag that switches real-time debugging on
                // below.
                return isdebug;
            }

            @Override
            public boolean isAliyunOsSystem() {
                return isAliyunOs;
            }

            @Override
            public IUTCrashCaughtListner getUTCrashCraughtListener() {

                return null;
            }

            @Override
            public boolean isUTCrashHandlerDisable() {

                return true;
            }
        });

        if (isdebug) {
            Logger.debug("loggor", logTag, "enable online check ut");
            // These properties carry the upload endpoint, the debug key and the sampling switch
            // that turnOnRealTimeDebug receives.
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("debug_api_url", "https://tracking.example/upload_records_from_client");
            // TextUtils.isEmpty is true for null as well as "", so either case falls back to the
            // fixed "app_debug_key" value.
            properties.put("debug_key", TextUtils.isEmpty(debugKey) ? "app_debug_key" : debugKey);
            properties.put("debug_sampling_option", "true");
            UTTeamWork.getInstance().turnOnRealTimeDebug(properties);
        } else {
            Logger.debug("loggor", logTag, "disable online check ut");
        }

        TimeConsumer.stop(record);
    }

    /**
     * Tag for the Logger.debug calls, taken from the class's simple name; as a static field it is
     * set at class initialisation, before initUTAnalytics can run.
     */
    private static final String logTag = ExtensionUTInitHelper.class.getSimpleName();
}
