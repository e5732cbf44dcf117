/*
 * Sends count messages through PowerMsgService, using the bizCode from the MessageService
 * configuration, then logs each result and reports non-success codes to MonitorLogger. sendMessage
 * casts its argument and forwards it to sendCountMessage. That method looks up the global
 * MessageService, reads its config and passes both to the send call, whose callback handles the
 * outcome.
 */
package com.obravex.message.send;

import com.alibaba.fastjson.JSON;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.common.log.Logger;
import com.obravex.common.track.MonitorLogger;
import com.obravex.message.constants.MessageConfig;
import com.obravex.message.service.MessageService;
import com.taobao.tao.powermsg.common.CountPowerMessage;
import com.taobao.tao.powermsg.common.PowerMessage;
import com.taobao.tao.powermsg.common.PowerMsgService;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 计数消息发送
 */
public class MessageDigSender implements MessageSender {
    private static final String logTag = Logger.tagOf(MessageDigSender.class);

    @Override
    public void sendMessage(PowerMessage msg) {
        // The raw MessageSender type lets any PowerMessage in, and anything that is not a
        // CountPowerMessage throws ClassCastException here.
        CountPowerMessage countPowerMessage = (CountPowerMessage) msg;
        sendCountMessage(countPowerMessage);
    }

    /**
     * 发送计数消息
     */
    public void sendCountMessage(CountPowerMessage msg) {
        MessageService messageService = BundlePlatform.getBundleContext().getGlobalService(MessageService.class);
        // A missing service or config drops the message: nothing is sent and no callback runs.
        if(messageService == null){
            Logger.debug("LiveMessage",  logTag, "service is null");
            return;
        }
        MessageConfig config = messageService.getConfig();
        if (null == config) {
            return;
        }
        sendWithConfig(config, msg);
    }

    private void sendWithConfig(MessageConfig config, CountPowerMessage msg) {
        // The callback captures this config object, so the failure report reads topicId from the
        // same object the bizCode came from.
        PowerMsgService.sendMessage(config.bizCode, msg, (code, map, objects) ->
                handleSendResult(config, msg, code, map, objects));
    }

    private static void handleSendResult(MessageConfig config, CountPowerMessage msg, int code,
                                         Map map, Object[] objects) {
        Logger.infoFormat("LiveMessage", logTag, "SendMessage code: %s, map: %s, objects:%s",
                new Object[]{code, JSON.toJSONString(map), JSON.toJSONString(objects)});

        // 1000 为成功
        if (code != 1000) {
            Map<String, String> args = new HashMap<>();
            args.put("topicId", config.topicId);
            // The count payload is serialized to JSON for the monitoring report, and the result
            // map goes in as the failure detail.
            args.put("content", JSON.toJSONString(msg.value));
            args.put("code", code + "");
            MonitorLogger.logFailWithParams("Live_Message", "SendMessage", code + "",
                    JSON.toJSONString(map), args);
        }
    }
}
