/*
 * Response of getTrustDevice: deviceList holds one TrustDeviceData per trusted device.
 */
package com.alibaba.cloudmeeting.main.data;

import com.alibaba.cloudmeeting.appbase.network.AuthGateBaseData;

import java.util.List;

/**
 * 可信任设备信息（被信任设备列表）的整体数据格式
 */
public class TrustDeviceDataList extends AuthGateBaseData {
    public List<TrustDeviceData> deviceList;
}
