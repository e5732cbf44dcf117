/*
 * Fetches the user list of the current topic through PowerMsgService and delivers it to a listener
 * wrapped in a TopicUserListEntity. As with the status request, the public sendRequest resolves
 * the global MessageService and its MessageConfig. The private overload then sends the request
 * with the config's bizCode and topic, using different numeric arguments. The callback turns each
 * SysBizV1.TopicUser.User into a TopicUserEntity holding userId and nick, or logs a monitor
 * failure tagged with the topicId. Without a service or a config, no request is made and the
 * listener is not called.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageUserRequest implements MessageRequest {

    private static final String TAG = Logger.tagOf(MessageUserRequest.class);

    @Override
    public void sendRequest(MessageRequestListener listener) {
        MessageService messageService = BundlePlatform.getBundleContext().getGlobalService(MessageService.class);
        if (messageService == null) {
            Logger.error("LiveBiz", TAG, "service is null");
            return;
        }
        MessageConfig config = messageService.getConfig();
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
                config.topic, 403, 0, 3, (code, rs, resultData) -> {
                    // The list starts empty and is always passed on, so after a failure or an
                    // unrecognized payload the listener gets an entity with an empty list rather
                    // than null.
                    List<TopicUserEntity> topicUserEntities = new ArrayList<>();
                    // As in the status request, only code 1000 with a non-null map counts as a
                    // reply.
                    if (code == 1000 && rs != null) {
                        Object data = rs.get("data");
                        if (data instanceof SysBizV1.TopicUser) {
                            SysBizV1.TopicUser topicUser = (SysBizV1.TopicUser) data;
                            // One entity is built per user, keeping the reply's order.
                            for (SysBizV1.TopicUser.User topicUser1 : topicUser.user) {
                                TopicUserEntity topicUserEntity = new TopicUserEntity();
                                topicUserEntity.userId = topicUser1.userId;
                                topicUserEntity.nick = topicUser1.nick;
                                topicUserEntities.add(topicUserEntity);
                            }
                        }
                        Logger.debugFormat("LiveBiz", TAG, "sendRequest user invoke data: %s, objects: %s", new Object[]{JSON.toJSONString(topicUserEntities), JSON.toJSONString(resultData)});

                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put("topicId", String.valueOf(config.topicId));
                        params.put("content", JSON.toJSONString(resultData));
                        MonitorLogger.logFailWithParams("Live_Message", "RequestTopicUserError", "" + code, "", params);
                        Logger.errorFormat("LiveBiz", TAG, "sendRequest Status error code: %d,content: %s", code, JSON.toJSONString(resultData));
                    }
                    // Called on both branches, so each response produces exactly one listener
                    // call.
                    listener.invoke(new TopicUserListEntity(topicUserEntities));
                });
    }
}
