package com.alibaba.cloudmeeting.live.common.message.entity;

import com.obravex.message.entity.MessageBaseEntity;

import java.io.Serializable;

/**
 * emoji 消息体
 */
public class MessageEmojiEntity implements MessageBaseEntity, Serializable {
    /**
     * user id
     */
    public String userId;
    /**
     * user nickName
     */
    public String from;
    /**
     * emoji small img url
     */
    public String smallUrl;
    /**
     * emoji big img url
     */
    public String url;
    /**
     * emoji code
     */
    public String code;
}
