/*
 * Bundle lifecycle hook for the messaging module. At init it builds the push service for the
 * current environment and process and registers it globally. It also applies an optional
 * bizServices setting from config and registers the message service. Start only logs, and stop
 * unregisters both services by the interface classes they were registered under.
 */
package com.obravex.message;

import android.text.TextUtils;

import com.alibaba.footstone.framework.BundleContext;
import com.alibaba.footstone.framework.extension.BasicBundleActivator;
import com.obravex.apiservice.push.PushService;
import com.obravex.baseutil.Platform;
import com.obravex.baseutil.utils.ProcessUtils;
import com.obravex.common.log.Logger;
import com.obravex.message.helper.MessageStorageHelper;
import com.obravex.message.service.MessageService;
import com.obravex.message.service.MessageServiceImpl;
import com.obravex.push.PushServiceImpl;

import org.json.JSONObject;

public class MessageActivator extends BasicBundleActivator {
    private static final String TAG = "MessageActivator";

    @Override
    protected void initWithParam(BundleContext context, JSONObject config) {
        super.initWithParam(context, config);

        // Push is registered before the message service.
        this.initPushService(context, config);
        this.initPowermsgService(context);
    }

    @Override
    public void start(BundleContext context, JSONObject config) {
        super.start(context, config);
        Logger.debug("LiveMessage", TAG,  "start");
    }

    @Override
    public void stop(BundleContext context) {
        super.stop(context);
        // Both services are removed by the same interface keys used for registration.
        context.unregisterGlobalService(PushService.class);
        context.unregisterGlobalService(MessageService.class);
    }

    private void initPushService(BundleContext context, JSONObject config) {
        // 2: dev, 1: pre, 0: online
        int env = Platform.isDev() ? 2 : (Platform.isPre() ? 1 : 0);

        // The third argument is true in every environment except online; vendor channels in the
        // main process.
        PushServiceImpl pushServiceImpl = new PushServiceImpl(Platform.getApplication(), env,
            !Platform.isOnline(), TextUtils.equals(Platform.getApplication().getPackageName(),
            ProcessUtils.getProcessName(Platform.getApplication())));

        // The null default means an absent key is treated like an empty one, and either leaves the
        // storage helper's setting unchanged.
        String bizServices = config.optString("bizServices", null);
        if (!TextUtils.isEmpty(bizServices)) {
            MessageStorageHelper.getInstance().setBizServices(bizServices);
        }

        // Registration happens only after the bizServices setting has been applied.
        context.registerGlobalService(PushService.class, pushServiceImpl);
    }

    private void initPowermsgService(BundleContext context) {
        // A new MessageServiceImpl is created on each call and registered under MessageService.
        context.registerGlobalService(MessageService.class, new MessageServiceImpl());
    }
}
