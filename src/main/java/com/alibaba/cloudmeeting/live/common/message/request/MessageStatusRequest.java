/*
 * Fetches the current topic's statistics through PowerMsgService and hands them to a listener as a
 * TopicStatusEntity. The public sendRequest looks up the global MessageService and its
 * MessageConfig, then passes the config to the private overload, which sends the request with the
 * config's bizCode and topic. The callback either copies the five counters from the reply into a
 * new entity or records a monitor failure tagged with the topicId. Either way it then calls the
 * listener. If the service or the config is missing, nothing is sent and the listener is never
 * called.
 */
package com.alibaba.cloudmeeting.live.common.message.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.common.log.Logger;
import com.obravex.common.track.MonitorLogger;
import com.obravex.message.constants.MessageConfig;
import com.obravex.message.request.MessageRequest;
import com.obravex.message.request.MessageRequestListener;
import com.obravex.message.service.MessageService;
import com.taobao.tao.powermsg.common.PowerMsgService;
import com.taobao.tao.powermsg.common.protocol.sysData.nano.SysBizV1;

import java.util.HashMap;
import java.util.Map;

public class MessageStatusRequest implements MessageRequest {

    private static final String TAG = Logger.tagOf(MessageStatusRequest.class);

    @Override
    public void sendRequest(MessageRequestListener listener) {
        MessageService messageService = BundlePlatform.getBundleContext().getGlobalService(MessageService.class);
        if (messageService == null) {
            Logger.error("LiveBiz", TAG, "service is null");
            return;
        }
        MessageConfig config = messageService.getConfig();
        // A missing config returns without logging, unlike a missing service.
        if (config == null) {
            return;
        }
        sendRequest(config, listener);
    }

    private void sendRequest(final MessageConfig config, final MessageRequestListener listener) {
        if (config == null) {
            return;
        }
        PowerMsgService.sendRequest(config.bizCode,
                config.topic, 402, 0, 0, (code, rs, resultData) -> {
                    // topicStat stays null unless the reply carries a SysBizV1.TopicStat under
                    // "data", so the listener must accept null after a failure or an unexpected
                    // payload.
                    TopicStatusEntity topicStat = null;
                    // Only result code 1000 together with a non-null result map is treated as a
                    // reply; every other code goes to the failure branch.
                    if (code == 1000 && rs != null) {
                        Object data = rs.get("data");
                        if (data instanceof SysBizV1.TopicStat) {
                            SysBizV1.TopicStat topicStat1 = (SysBizV1.TopicStat) data;
                            topicStat = new TopicStatusEntity();
                            topicStat.visitNum = topicStat1.visitNum;
                            topicStat.onlineNum = topicStat1.onlineNum;
                            topicStat.totalNum = topicStat1.totalNum;
                            topicStat.msgNum = topicStat1.msgNum;
                            topicStat.digNum = topicStat1.digNum;
                        }
                        Logger.debugFormat("LiveBiz", TAG, "sendRequest Status invoke data: %s, objects: %s", new Object[]{JSON.toJSONString(topicStat), JSON.toJSONString(resultData)});
                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put("topicId", String.valueOf(config.topicId));
                        params.put("content", JSON.toJSONString(resultData));
                        // The failure record carries the topicId and the serialized resultData,
                        // with the numeric code passed as a string.
                        MonitorLogger.logFailWithParams("Live_Message", "RequestTopicStatusError", "" + code, "", params);
                        Logger.errorFormat("LiveBiz", TAG, "sendRequest Status error code: %d,content: %s", code, JSON.toJSONString(resultData));
                    }
                    // Reached on both branches, so the listener gets exactly one call per
                    // response.
                    listener.invoke(topicStat);
                });
    }
}
