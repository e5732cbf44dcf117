package com.alibaba.cloudmeeting.initfactory;

import android.app.Application;

import com.alibaba.cloudmeeting.BuildConfig;
import com.obravex.footstone.libinit.InitializerFactory;
import com.obravex.loggor.init.LoggorInitConfig;
import com.obravex.loggor.init.LoggorInitializer;
import com.obravex.security.SecurityBox;

public class InitFactoryLoggor extends InitializerFactory<LoggorInitializer, LoggorInitConfig> {

    /**
     * Base64 RSA public key passed unchanged to the logger.
     */
    private final static String RAS_PUBLISH_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCjROon/17YA+veb+moPsjQsbiRmcb3KnAkHk/5YERP7rm5ngONf19ZgI6TYP8smkWWmjxMpuiBit45YRvBLXiB3H6MgmXg3waQWJJEIpcYLv9p/Q+x+mgwbBTFg1xIMZU4w77HItnD6x0D+fDql0bLxhg0EtfFgz5aXB4djzklswIDAQAB";

    public InitFactoryLoggor(Application application, boolean isMainProcess) {
        super(application, isMainProcess);
    }

    @Override
    public Class<LoggorInitializer> getInitializerType() {
        return LoggorInitializer.class;
    }

    @Override
    public LoggorInitConfig createConfig() {
        LoggorInitConfig.Builder builder = new LoggorInitConfig.Builder(LoggorInitConfig.class);
        builder.setCommonInitConfig(InitFactoryCommonConfig.createCommonInitConfig(application, isMainProcess));
        // LoggorInitConfig keeps these values under its own names: the user as nick, the build
        // as build version, the app key and secret as TLog key and secret, the tenant as TLog
        // access id. It has no launch activity.
        builder.setRasPublishKey(RAS_PUBLISH_KEY)
                .setUserNick("")
                .setBuildVersion(String.valueOf(BuildConfig.VERSION_CODE))
                .setTLogAppKey(SecurityBox.getInstance().getKeyStore().getAppKeyAt(0))
                .setTLogAccessSecret(SecurityBox.getInstance().getKeyStore().getAppKeyAt(0))
                .setTLogAccessId("0")
                .setLogLevel(Integer.MIN_VALUE);
        return builder.build();
    }

}
