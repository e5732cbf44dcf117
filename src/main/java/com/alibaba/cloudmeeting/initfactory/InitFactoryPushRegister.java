/*
 * Builds the push-register config from a fresh common config plus the push service items kept in
 * message storage. The stored value is a JSON array of ACCSServiceItem parsed with fastjson. Each
 * item with both a service id and an implementation is added to the builder, and the others are
 * logged and skipped.
 */
package com.alibaba.cloudmeeting.initfactory;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obravex.footstone.libinit.InitializerFactory;
import com.obravex.message.helper.MessageStorageHelper;
import com.obravex.push.ACCSServiceItem;
import com.obravex.push.init.PushRegisterInitConfig;
import com.obravex.push.init.PushRegisterInitializer;

import java.util.List;

public class InitFactoryPushRegister extends InitializerFactory<PushRegisterInitializer, PushRegisterInitConfig> {

    public InitFactoryPushRegister(Application application, boolean isMainProcess) {
        super(application, isMainProcess);
    }

    @Override
    public Class<PushRegisterInitializer> getInitializerType() {
        return PushRegisterInitializer.class;
    }

    @Override
    public PushRegisterInitConfig createConfig() {

        PushRegisterInitConfig.Builder builder = new PushRegisterInitConfig.Builder(PushRegisterInitConfig.class);
        builder.setCommonInitConfig(InitFactoryCommonConfig.createCommonInitConfig(application, isMainProcess));
        // getBizServices adds to the builder it is given and returns that same builder, so this
        // reassignment keeps the same object.
        builder = getBizServices(builder);

        return builder.build();
    }

    private PushRegisterInitConfig.Builder getBizServices(PushRegisterInitConfig.Builder builder) {
        String services = MessageStorageHelper.getInstance().getAccsServices();

        Log.i("PushRegister", "bizServices: " + services);

        // An empty stored string, or a parsed list that is null or empty, leaves the builder with
        // only the common config.
        if (TextUtils.isEmpty(services)) {
            return builder;
        }

        // No try block surrounds the parse, so an exception from malformed JSON propagates out of
        // createConfig.
        List<ACCSServiceItem> accsServiceItems = JSON.parseArray(services, ACCSServiceItem.class);

        if (accsServiceItems == null || accsServiceItems.isEmpty()) {
            return builder;
        }

        for (ACCSServiceItem item : accsServiceItems) {
            if (TextUtils.isEmpty(item.serviceId) || TextUtils.isEmpty(item.serviceImpl)) {
                Log.e("PushRegister", "getBizServices failed: " + item.serviceId + ", " + item.serviceImpl);
                continue;
            }

            builder.addServiceItem(item);
        }

        return builder;
    }
}
