/*
 * Sets up the uploader library. It first rejects a null context or an empty key, secret or token.
 * It then passes the context and the three credentials to UploaderGlobal and maps the caller's
 * environment number. Finally it hands UploaderGlobal a UploaderDependencyImpl built from the
 * context, environment, log and statistics objects. TimeConsumer times the setup.
 */
package com.obravex.loggor.init;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obravex.footstone.log.TimeConsumer;
import com.uploader.export.UploaderGlobal;
import com.uploader.portal.UploaderDependencyImpl;
import com.uploader.portal.UploaderEnvironmentImpl2;
import com.uploader.portal.UploaderLogImpl;
import com.uploader.portal.UploaderStatisticsImpl;

class ExtensionUploaderAUSInitHelper {
    public static void initUploader(@NonNull final Context context, final int environment, @NonNull final String uploaderAppKey, @NonNull final String uploaderAppSecret, @NonNull final String uploaderAppToken) {
        // The check runs before TimeConsumer.start, so an invalid call throws
        // IllegalArgumentException without opening a timing record.
        if (context == null || TextUtils.isEmpty(uploaderAppKey) || TextUtils.isEmpty(uploaderAppSecret) || TextUtils.isEmpty(uploaderAppToken)) {
            throw new IllegalArgumentException("The input parameter is invalid");
        }

        final TimeConsumer.TimeRecord record = TimeConsumer.start("ExtensionUploaderAUSInitHelper-->initUploader:");
        UploaderGlobal.a(context);
        // uploader app key
        UploaderGlobal.a(0, uploaderAppKey);
        // uploader app secret
        UploaderGlobal.a(1, uploaderAppSecret);
        // uploader app token
        UploaderGlobal.a(2, uploaderAppToken);

        // Only 1 and 2 pass through unchanged. Every other value, negatives included, becomes 0,
        // so for example 5 or -1 map to 0.
        int ausEnv = 0;
        if (environment == 1) {
            ausEnv = 1;
        } else if (environment == 2) {
            ausEnv = 2;
        }
        // The same env and log objects configured here are the ones wrapped into the dependency
        // below, so their settings must be applied before that call.
        UploaderEnvironmentImpl2 env = new UploaderEnvironmentImpl2(context);
        env.a(ausEnv);
        UploaderLogImpl log = new UploaderLogImpl();// 日志设置
        log.a(30);
        UploaderGlobal.a(new UploaderDependencyImpl(context, env, log, new UploaderStatisticsImpl()));
        TimeConsumer.stop(record);
    }
}
