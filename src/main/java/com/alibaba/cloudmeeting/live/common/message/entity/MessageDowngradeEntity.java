package com.alibaba.cloudmeeting.live.common.message.entity;

import com.obravex.message.entity.MessageBaseEntity;

import java.io.Serializable;

/**
 * 降级消息
 */
public class MessageDowngradeEntity implements MessageBaseEntity, Serializable {

    /**
     * webEnable(网页端是否降级)
     */
    public boolean webEnable;
    /**
     * appEnable(App端是否降级)
     */
    public boolean appEnable;

}
