package com.alibaba.cloudmeeting.live.common.message.entity;

import com.obravex.message.entity.MessageBaseEntity;

import java.io.Serializable;

/**
 * 活动公告消息内容
 */
public class MessageAnnounceEntity implements MessageBaseEntity, Serializable {

    /**
     * 唯一map key
     */
    public String announceId;
    /**
     * 公告的中文内容
     */
    public String announceMessage;
    /**
     * 公告的英文内容
     */
    public String enAnnounceMessage;
    /**
     * 公告展示时长
     */
    public long announceDuration;

}
