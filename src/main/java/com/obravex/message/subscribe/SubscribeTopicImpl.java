/*
 * Subscribes to and unsubscribes from the configured topic through PowerMsgService, reading
 * bizCode, topicId and bizTag from the global MessageService config. Both directions first reset
 * the service's data. Each then issues the PowerMsgService call with a callback that logs the
 * result and records either a success event or a failure on MonitorLogger. Subscribing also
 * registers the given dispatcher and sets the fetch mode for the topic beforehand.
 */
package com.obravex.message.subscribe;

import com.alibaba.fastjson.JSON;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.common.log.Logger;
import com.obravex.common.track.MonitorLogger;
import com.obravex.message.constants.MessageConfig;
import com.obravex.message.service.MessageService;
import com.taobao.tao.powermsg.common.IPowerMsgDispatcher;
import com.taobao.tao.powermsg.common.PowerMsgService;

import java.util.Map;

/**
 * Description: 订阅实现
 */
public class SubscribeTopicImpl implements SubscribeTopic {

    @Override
    public void subscribeTopic(IPowerMsgDispatcher dispatcher) {
        MessageService messageService = BundlePlatform.getBundleContext()
                .getGlobalService(MessageService.class);
        if(messageService == null){
            Logger.debug("LiveMessage",  "SubscribeTopic", "helper is null");
            return;
        }
        MessageConfig config = messageService.getConfig();

        // A null dispatcher aborts before resetData, so such a call leaves existing data and any
        // subscription untouched.
        if (config == null || dispatcher == null) {
            Logger.debugFormat("LiveMessage",  "SubscribeTopic", "config is: %s, dispatcher is: %s", config, dispatcher);
            return;
        }
        messageService.resetData();
        // The dispatcher and fetch mode are set for this bizCode before subscribe is called, so
        // they are in place when the subscription starts.
        PowerMsgService.registerDispatcher(config.bizCode, dispatcher);
        // 设置消息拉取模式
        PowerMsgService.setMsgFetchMode(config.bizCode, config.topicId, 3);

        // An empty Object array goes in as the trailing argument, and the callback gets the config
        // through its closure instead.
        PowerMsgService.subscribe(config.bizCode, config.topicId, config.bizTag, (code, map, objects) ->
                onSubscribeResult(config, code, map, objects), new Object[0]);
    }

    private static void onSubscribeResult(MessageConfig config, int code, Map map, Object[] objects) {
        Logger.infoFormat("LiveMessage", "SubscribeTopic", "PowerMsgService subscribe code: %d, " +
                "map: %s, context: %s", new Object[]{code, JSON.toJSONString(map), JSON.toJSONString(objects)});

        // 1000 为成功
        if (code == 1000) {
            MonitorLogger.logEventWithParam("Live_Message", "ConnectComplete", "topicId", config.topicId);
        } else {
            // Failures carry the code as a string and the result map as JSON, tagged with topicId.
            MonitorLogger.logFail("Live_Message", "ConnectError", code + "", JSON.toJSONString(map),
                    "topicId", config.topicId);
        }
    }

    @Override
    public void unSubscribeTopic() {
        MessageService messageService = BundlePlatform.getBundleContext()
                .getGlobalService(MessageService.class);
        if(messageService == null){
            Logger.debug("LiveMessage",  "SubscribeTopic", "service is null");
            return;
        }

        MessageConfig config = messageService.getConfig();
        if (null == config) {
            return;
        }
        // Data is reset before the unsubscribe result is known, so a failed unsubscribe still
        // leaves the data cleared.
        messageService.resetData();
        PowerMsgService.unSubscribe(config.bizCode, config.topicId, config.bizTag,
                (code, map, objects) -> onUnsubscribeResult(config, code, map, objects), new Object[0]);
    }

    private static void onUnsubscribeResult(MessageConfig config, int code, Map map, Object[] objects) {
        Logger.infoFormat("LiveMessage", "SubscribeTopic", "PowerMsgService unSubscribe code:" +
                        " %d, map: %s, context: %s", new Object[]{code, JSON.toJSONString(map),
                JSON.toJSONString(objects)});

        // 1000 counts as success here too, as in the subscribe callback.
        if (code == 1000) {
            MonitorLogger.logEventWithParam("Live_Message", "DisconnectComplete", "topicId", config.topicId);
        } else {
            MonitorLogger.logFail("Live_Message", "DisconnectError", code + "", JSON.toJSONString(map),
                    "topicId", config.topicId);
        }
    }
}
