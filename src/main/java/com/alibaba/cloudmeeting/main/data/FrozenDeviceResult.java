/*
 * Reply to a trusted-device freeze request, adding one umid field.
 */
package com.alibaba.cloudmeeting.main.data;

import com.alibaba.cloudmeeting.appbase.network.AuthGateBaseData;

/**
 * 冻结可信任设备数据格式
 */
public class FrozenDeviceResult extends AuthGateBaseData {
    public String umid;
}
