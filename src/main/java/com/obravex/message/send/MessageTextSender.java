/*
 * Sends text messages through PowerMsgService, using the bizCode from the MessageService
 * configuration, logging every result and reporting non-success codes with the topic and text to
 * MonitorLogger. sendMessage casts its argument to TextPowerMessage and hands it to
 * sendTextMessage. That method resolves the global service and config before calling sendText with
 * a result callback.
 */
package com.obravex.message.send;

import com.alibaba.fastjson.JSON;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.common.log.Logger;
import com.obravex.common.track.MonitorLogger;
import com.obravex.message.constants.MessageConfig;
import com.obravex.message.service.MessageService;
import com.taobao.tao.powermsg.common.PowerMessage;
import com.taobao.tao.powermsg.common.PowerMsgService;
import com.taobao.tao.powermsg.common.TextPowerMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 文本消息发送
 */
public class MessageTextSender implements MessageSender {
    private static final String logTag = Logger.tagOf(MessageTextSender.class);

    @Override
    public void sendMessage(PowerMessage msg) {
        // Any PowerMessage that is not a TextPowerMessage fails this cast with ClassCastException.
        TextPowerMessage textPowerMessage = (TextPowerMessage) msg;
        sendTextMessage(textPowerMessage);
    }

    /**
     * 发送文本消息
     */
    public void sendTextMessage(TextPowerMessage msg) {
        // A null message, missing service or null config each return early, without sending or
        // reporting anything to MonitorLogger.
        if (msg == null) {
            return;
        }
        MessageService messageService = BundlePlatform.getBundleContext().getGlobalService(MessageService.class);
        if(messageService == null){
            Logger.debug("LiveMessage",  logTag, "helper is null");
            return;
        }
        MessageConfig messageConfig = messageService.getConfig();
        if (null == messageConfig) {
            return;
        }
        sendTextWithConfig(messageConfig, msg);
    }

    private void sendTextWithConfig(MessageConfig config, TextPowerMessage msg) {
        PowerMsgService.sendText(config.bizCode, msg, (code, map, objects) ->
                handleSendResult(config, msg, code, map, objects));
    }

    private static void handleSendResult(MessageConfig config, TextPowerMessage msg, int code,
                                         Map map, Object[] objects) {
        // Runs for every result, success included, and map and objects are serialized with
        // fastjson for the log line.
        Logger.infoFormat("LiveMessage", logTag, "SendMessage code: %s, map: %s, objects:%s",
                new Object[]{code, JSON.toJSONString(map), JSON.toJSONString(objects)});

        // 1000 为成功
        if (code != 1000) {
            Map<String, String> args = new HashMap<>();
            args.put("topicId", config.topicId);
            // Unlike the count sender, the text goes into the report as is, not as JSON.
            args.put("content", msg.text);
            args.put("code", code + "");
            MonitorLogger.logFailWithParams("Live_Message", "SendMessage", code + "",
                    JSON.toJSONString(map), args);
        }
    }
}
