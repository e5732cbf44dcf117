package com.obravex.message.dispatch;

import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.common.log.Logger;
import com.obravex.message.service.MessageService;
import com.taobao.tao.powermsg.common.PowerMessage;

/**
 * Hands each delivered message to the message service, which turns it into an entity for the
 * live room; errors are logged.
 */
public class MessageDispatchImpl implements MessageDispatch {

    @Override
    public void onDispatch(PowerMessage message) {
        MessageService messageService = BundlePlatform.getBundleContext().getGlobalService(MessageService.class);
        if (messageService == null) {
            Logger.debug("LiveMessage", "MessageDispatch", "service is null");
            return;
        }
        messageService.onDispatchMsg(message);
    }

    @Override
    public void onError(int errorType, Object message) {
        Logger.errorFormat("LiveMessage", "MessageDispatch", "onError type: %d, message: %s", errorType, message);
    }
}
