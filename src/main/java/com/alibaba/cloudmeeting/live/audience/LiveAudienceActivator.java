/*
 * Starts the audience bundle: after the base activator's start, it gives the global MessageService
 * a MessageProviderImpl as its config.
 */
package com.alibaba.cloudmeeting.live.audience;

import com.alibaba.cloudmeeting.live.common.message.MessageProviderImpl;
import com.alibaba.footstone.framework.BundleContext;
import com.alibaba.footstone.framework.extension.BasicBundleActivator;
import com.obravex.message.service.MessageService;

import org.json.JSONObject;

/**
 *
 * 观众端
 *
 */
public class LiveAudienceActivator extends BasicBundleActivator {

    @Override
    public void start(BundleContext context, JSONObject paramJsonObject) {
        super.start(context, paramJsonObject);
        setPowermsgService(context);
    }

    private void setPowermsgService(BundleContext context) {
        // This call dereferences the service without a null check, so bundle start throws if no
        // MessageService is registered.
        MessageService messageService = context.getGlobalService(MessageService.class);
        messageService.initConfig(new MessageProviderImpl());
    }
}
