/*
 * Supplies the bundle platform initializer type and builds its config from a fresh common config,
 * the bundle_config.json asset and Android's shared AsyncTask thread pool.
 */
package com.alibaba.cloudmeeting.initfactory;

import android.app.Application;
import android.os.AsyncTask;

import com.alibaba.footstone.init.BundlePlatformInitConfig;
import com.alibaba.footstone.init.BundlePlatformInitializer;
import com.obravex.footstone.libinit.InitializerFactory;

import java.util.concurrent.ExecutorService;

/**
 * BundlePlatform 初始化工厂类
 */
public class InitFactoryBundlePlatform extends InitializerFactory<BundlePlatformInitializer, BundlePlatformInitConfig> {

    public InitFactoryBundlePlatform(Application application, boolean isMainProcess) {
        super(application, isMainProcess);
    }

    @Override
    public Class<BundlePlatformInitializer> getInitializerType() {
        return BundlePlatformInitializer.class;
    }

    @Override
    public BundlePlatformInitConfig createConfig() {
        BundlePlatformInitConfig.Builder builder = new BundlePlatformInitConfig.Builder(BundlePlatformInitConfig.class);
        // Each factory calls createCommonInitConfig itself, so every config gets its own common
        // config built from the same application and process flag.
        builder.setCommonInitConfig(InitFactoryCommonConfig.createCommonInitConfig(application, isMainProcess));
        builder.setAssetFileName("bundle_config.json");
        // THREAD_POOL_EXECUTOR is typed as Executor, and the cast holds because Android backs it
        // with a ThreadPoolExecutor.
        builder.setExecutorService((ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR);
        return builder.build();
    }
}
