/*
 * Response of the cached (offline) message request: msgList holds the returned push events,
 * alongside the base AuthGateBaseData fields.
 */
package com.alibaba.cloudmeeting.main.data;

import com.alibaba.cloudmeeting.appbase.network.AuthGateBaseData;
import com.obravex.thanosapiservice.push.AliyunPushEventData;

import java.util.List;

/**
 * 缓存消息信息（离线消息）数据格式
 */
public class CachedMsgData extends AuthGateBaseData {
    public List<AliyunPushEventData> msgList;
}
