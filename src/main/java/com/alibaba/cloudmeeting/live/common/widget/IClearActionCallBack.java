package com.alibaba.cloudmeeting.live.common.widget;

/**
 * for handling scroll clear action.
 */
public interface IClearActionCallBack {
    /**
     * scroll clear ended.
     */
    void onClearEnd();

    /**
     * if clear action wish to cancel, this callback will be notified.
     */
    void onRecovery();

}
