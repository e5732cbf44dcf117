package com.alibaba.cloudmeeting.live.common.message.entity;

import com.obravex.message.entity.MessageBaseEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 切换清晰度
 * 定向发送
 */
public class MessageQualityEntity implements MessageBaseEntity,Serializable {

    /**
     * 清晰度类型
     */
    public String resolutionCode;
    /**
     * 目标名单
     */
    public List<String> target;
}
