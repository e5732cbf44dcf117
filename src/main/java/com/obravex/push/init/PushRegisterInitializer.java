/*
 * Builds a PushServiceImpl from the common init parameters, publishes it as the global
 * PushService, and then starts device registration on a background thread. When registration
 * succeeds, the configured user id, if any, is bound to the device. The method returns true as
 * soon as the task is queued, so true says nothing about whether registration later succeeds, and
 * the timing record covers only the synchronous part.
 */
package com.obravex.push.init;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.apiservice.push.PushService;
import com.obravex.footstone.libinit.BaseInitConfig;
import com.obravex.footstone.libinit.BaseInitializer;
import com.obravex.footstone.log.TimeConsumer;
import com.obravex.push.PushServiceImpl;

public final class PushRegisterInitializer extends BaseInitializer {
    @Override
    public boolean init(BaseInitConfig config) {
        return initRegister((PushRegisterInitConfig) config);

    }

    public boolean initRegister(final PushRegisterInitConfig config) {
        if (config == null || config.getCommonInitConfig() == null
                || config.getCommonInitConfig().getContext() == null
                || TextUtils.isEmpty(config.getCommonInitConfig().getAppKey())
                || config.getCommonInitConfig().getEnvironment() == -1) {
            throw new IllegalArgumentException("Missing the necessary initialization parameters!");
        }
        TimeConsumer.TimeRecord timeRecord = TimeConsumer.start("PushRegisterInitializer-->init");
        int env;
        // Same mapping as the push initializer: 1 and 2 are kept and anything else becomes 0.
        switch (config.getCommonInitConfig().getEnvironment()) {
            case 1:
                env = 1;
                break;
            case 2:
                env = 2;
                break;
            default:
                env = 0;
                break;

        }
        // Debug off online only, as the message bundle does; vendor channels in the main process.
        final PushServiceImpl pushService = new PushServiceImpl(config.getCommonInitConfig().getApplication(), env,
                env != 0, config.getCommonInitConfig().isMainProcess());
        // Business services are attached before the service is published, so a consumer that
        // fetches PushService already sees them; a null or empty list skips this step.
        if (config.getServiceItems() != null && !config.getServiceItems().isEmpty()) {
            pushService.initBizServices(config.getServiceItems());
        }
        BundlePlatform.getBundleContext().registerGlobalService(PushService.class, pushService);
        // Registration runs on AsyncTask's shared thread pool, off the calling thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                pushService.register(config.getCommonInitConfig().getContext(), config.getCommonInitConfig().getAppKey(), config.getCommonInitConfig().getTtid(), new PushService.Callback() {
                    @Override
                    public void onRegistered(String deviceId) {
                        // A null or empty user id leaves the device registered without a user
                        // binding.
                        if (!TextUtils.isEmpty(config.getUserId())) {
                            pushService.bindUser(config.getCommonInitConfig().getContext(), config.getUserId());
                        }
                    }

                    @Override
                    public void onFailed(String errCode) {

                    }
                });
            }
        });
        TimeConsumer.stop(timeRecord);
        return true;
    }
}
