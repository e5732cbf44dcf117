package com.alibaba.cloudmeeting.live.common.message.entity;

import com.obravex.message.entity.MessageBaseEntity;

import java.io.Serializable;

/**
 * 统计数信息
 **/
public class MessageStatisticsEntity implements MessageBaseEntity, Serializable {
}
