/*
 * Serializable holder for the five topic counters that MessageStatusRequest copies from a
 * SysBizV1.TopicStat reply.
 */
package com.alibaba.cloudmeeting.live.common.message.request;

import com.obravex.message.request.MessageRequestBaseEntity;

import java.io.Serializable;

public class TopicStatusEntity implements MessageRequestBaseEntity, Serializable {

    public int visitNum;
    public int onlineNum;
    public int totalNum;
    public int msgNum;
    public int digNum;
}
