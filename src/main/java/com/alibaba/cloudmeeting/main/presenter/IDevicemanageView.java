/*
 * Callbacks the device management presenter uses to report the loaded device list and the outcome
 * of delete, freeze and unfreeze requests.
 */
package com.alibaba.cloudmeeting.main.presenter;

import com.alibaba.cloudmeeting.main.data.TrustDeviceData;

import java.util.List;

public interface IDevicemanageView {
    public void onDeviceListLoaded(TrustDeviceData myDevice, List<TrustDeviceData> devices);
    public void onDeviceListLoadFail();

    public void onDeviceDelete(String umid);
    public void onDeviceFreeze(String umid);
    public void onDeviceUnfreeze(String umid);

    /**
     * Empty strings for both arguments signal a failure without HTTP error details.
     */
    public void onDeviceDeleteFail(String umid, String errorCode);
    public void onDeviceFreezeFail(String umid, String errorCode);
    public void onDeviceUnfreezeFail(String umid, String errorCode);
}
