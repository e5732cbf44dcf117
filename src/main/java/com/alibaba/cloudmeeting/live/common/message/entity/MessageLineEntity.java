package com.alibaba.cloudmeeting.live.common.message.entity;

import com.obravex.message.entity.MessageBaseEntity;

import java.io.Serializable;

/**
 * 线路消息
 */
public class MessageLineEntity implements MessageBaseEntity, Serializable {


    /**
     * 线路中文描述
     */
    public String lineCode;

    /**
     * 线路英文描述
     */
    public String enLineCode;

}
