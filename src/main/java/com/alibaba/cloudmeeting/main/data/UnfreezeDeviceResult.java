/*
 * Reply to a trusted-device unfreeze request, adding one umid field.
 */
package com.alibaba.cloudmeeting.main.data;

import com.alibaba.cloudmeeting.appbase.network.AuthGateBaseData;

/**
 * 解冻可信任设备数据格式
 */
public class UnfreezeDeviceResult extends AuthGateBaseData {
    public String umid;
}
