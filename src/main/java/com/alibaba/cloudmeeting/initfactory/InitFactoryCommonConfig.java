/*
 * Builds the common config that every init factory here starts from. It derives the environment
 * from the platform flags and takes the first app key from the security key store. It also sets
 * fixed channel and build identifiers and turns logging and crash reporting off.
 */
package com.alibaba.cloudmeeting.initfactory;

import android.app.Application;

import com.obravex.baseutil.Platform;
import com.obravex.footstone.libinit.CommonInitConfig;
import com.obravex.security.SecurityBox;

/**
 * 通用基础配置项
 */
public class InitFactoryCommonConfig {

    public static CommonInitConfig createCommonInitConfig(Application application, boolean isMainProcess) {
        // 0: release, 1: pre-release, 2: dev
        int environment = 0;

        // Pre-release is checked first, so if both flags were set the result would be 1, and with
        // neither flag set it stays 0.
        if (Platform.isPre()) {
            environment = 1;
        } else if (Platform.isDev()) {
            environment = 2;
        }

        CommonInitConfig.Builder builder = new CommonInitConfig.Builder(application, isMainProcess,
                SecurityBox.getInstance().getKeyStore().getAppKeyAt(0), environment);

        builder.setLogEnabled(false)
                .setContext(application)
                .setChannel("AliCloudMeeting")
                .setTtid("1.0.5_13086072")
                .setSecret(String.valueOf(6))
                .setCrashEnabled(false);
        return builder.build();
    }
}
