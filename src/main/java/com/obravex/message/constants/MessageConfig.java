package com.obravex.message.constants;

import com.obravex.message.helper.MessageStorageHelper;

/**
 * The live room's message settings: the topic that is subscribed and sent to, the business code
 * and tag of the message channel, and who sends (taken from the storage helper when created).
 */
public class MessageConfig {
    public String topicId;
    public String topic;
    public String channel;
    public int bizCode;
    public String bizTag;
    public String from;
    public String userId;

    public static MessageConfig create(String topicId, String channel, int bizCode, String bizTag) {
        MessageConfig config = new MessageConfig();
        config.topicId = topicId;
        config.topic = topicId;
        config.channel = channel;
        config.bizCode = bizCode;
        config.bizTag = bizTag;
        config.from = MessageStorageHelper.getInstance().userName;
        config.userId = MessageStorageHelper.getInstance().userId;
        return config;
    }
}
