package com.alibaba.cloudmeeting.live.common.message.entity;

import com.obravex.message.entity.MessageBaseEntity;

import java.io.Serializable;

/**
 * 反馈消息
 */
public class MessageFeedbackEntity implements MessageBaseEntity, Serializable {
    /**
     * feedback notice
     */
    public String feedbackTip;
}
