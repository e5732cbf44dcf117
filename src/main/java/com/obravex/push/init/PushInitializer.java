/*
 * Validates the common init parameters, then configures the ACCS push client with the app key and
 * an environment code and initializes it under the tag "default". Invalid input throws, while a
 * failure inside ACCSClient.init is caught, reported to the monitor log with code "400" and turned
 * into a false result. The environment setup and the client init are each timed separately with
 * TimeConsumer.
 */
package com.obravex.push.init;

import android.text.TextUtils;

import com.obravex.common.track.MonitorLogger;
import com.obravex.footstone.libinit.BaseInitConfig;
import com.obravex.footstone.libinit.BaseInitializer;
import com.obravex.footstone.log.TimeConsumer;
import com.taobao.accs.ACCSClient;
import com.taobao.accs.ACCSManager;
import com.taobao.accs.AccsClientConfig;

public final class PushInitializer extends BaseInitializer {
    @Override
    public boolean init(BaseInitConfig config) {
        // A null config passes the cast and is rejected by initAccs; a config of a different
        // subclass fails here with ClassCastException.
        return initAccs((PushInitConfig) config);

    }

    public boolean initAccs(PushInitConfig config) {
        if (config == null || config.getCommonInitConfig() == null
                || config.getCommonInitConfig().getContext() == null
                || TextUtils.isEmpty(config.getCommonInitConfig().getAppKey())
                || config.getCommonInitConfig().getEnvironment() == -1) {
            throw new IllegalArgumentException("Missing the necessary initialization parameters!");
        }
        int env;
        // Environments 1 and 2 pass through unchanged, and any other value, such as 3, becomes 0;
        // -1 never reaches this switch because the check above throws first.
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
        ACCSManager.setAppkey(config.getCommonInitConfig().getContext(), config.getCommonInitConfig().getAppKey(), env);
        TimeConsumer.TimeRecord timeRecord = TimeConsumer.start("PushInitializer-->init-->setEnvironment");
        ACCSClient.setEnvironment(config.getCommonInitConfig().getContext(), env);
        AccsClientConfig.Builder builder = new AccsClientConfig.Builder()
                .setAppKey(config.getCommonInitConfig().getAppKey())
                .setConfigEnv(env)
                .setTag("default");
        TimeConsumer.stop(timeRecord);
        // Only this init call is guarded, so exceptions from setAppkey or setEnvironment above
        // propagate to the caller instead of producing false.
        try {
            TimeConsumer.TimeRecord timeRecord1 = TimeConsumer.start("PushInitializer-->init-->ACCSClient-->init");
            ACCSClient.init(config.getCommonInitConfig().getContext(), builder.build());
            TimeConsumer.stop(timeRecord1);
        } catch (Exception exception) {
            exception.printStackTrace();
            MonitorLogger.logFail("push", "accs init error", "400", "accs", "error_stack", exception.getMessage());
            return false;
        }
        return true;
    }
}
