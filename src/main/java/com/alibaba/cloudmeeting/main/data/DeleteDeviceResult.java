/*
 * Reply to a trusted-device delete request, adding one umid field.
 */
package com.alibaba.cloudmeeting.main.data;

import com.alibaba.cloudmeeting.appbase.network.AuthGateBaseData;

/**
 * 删除可信任设备数据格式
 */
public class DeleteDeviceResult extends AuthGateBaseData {
    public String umid;
}
