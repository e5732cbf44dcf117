/*
 * Validates the config and, on the first call per initializer instance, loads bundles listed in
 * the asset file, swaps in the given executor if there is one, and schedules the platform's lazy
 * init 500 ms later. Later calls do nothing and still return true.
 */
package com.alibaba.footstone.init;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.footstone.libinit.BaseInitializer;

import java.util.concurrent.atomic.AtomicBoolean;

public class BundlePlatformInitializer extends BaseInitializer<BundlePlatformInitConfig> {
    private AtomicBoolean enabling = new AtomicBoolean(false);

    @Override
    public boolean init(BundlePlatformInitConfig config) {
        // Missing common config, application or asset file name throws instead of returning false.
        if (config == null
                || config.getCommonInitConfig() == null
                || config.getCommonInitConfig().getApplication() == null
                || TextUtils.isEmpty(config.getAssetFileName())) {
            throw new IllegalArgumentException("BundlePlatformInitializer init Missing the necessary initialization parameters!");
        }

        // compareAndSet lets only one call through even when calls run concurrently; the flag is
        // never reset.
        if (enabling.compareAndSet(false, true)) {
            BundlePlatform.getInstance().loadBundlesViaAssetConfig(config.getCommonInitConfig().getApplication(),
                    config.getAssetFileName(), config.getCommonInitConfig().isMainProcess());

            if(config.getExecutorService() != null){
                BundlePlatform.updateExecutorService(config.getExecutorService());
            }

            // new Handler() binds to the calling thread's Looper, so init must run on a thread
            // that has one, and lazyInit later runs on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BundlePlatform.getInstance().lazyInit();
                }
            },500);
        }
        return true;
    }
}
