package com.alibaba.cloudmeeting.live.common.message.entity;

import com.obravex.message.entity.MessageBaseEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 直播图文消息内容
 */
public class MessageGraphicEntity implements MessageBaseEntity, Serializable {
    /**
     * 消息来源id
     */
    public String userId;
    /**
     * 消息来源
     */
    public String from;
    /**
     * 消息正文
     */
    public String message;
    /**
     * 图片地址
     */
    public List<String> images;
}
