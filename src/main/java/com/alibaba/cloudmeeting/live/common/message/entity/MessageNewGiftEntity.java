/*
 * Newer gift payload that holds gift id, sender user id, nickname and text as plain public fields,
 * with no factory.
 */
package com.alibaba.cloudmeeting.live.common.message.entity;

import com.obravex.message.entity.MessageBaseEntity;

import java.io.Serializable;

/**
 * 礼物消息 新
 */
public class MessageNewGiftEntity implements MessageBaseEntity,Serializable{


    public String giftId;
    public String userId;
    public String nickName;
    public String text;
}
