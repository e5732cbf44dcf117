/*
 * Callback a view implements to receive the list of cached push event messages.
 */
package com.alibaba.cloudmeeting.main.presenter;

import com.obravex.thanosapiservice.push.AliyunPushEventData;

import java.util.List;

public interface ICacheMsgView {
    public void onCacheMsgLoaded(List<AliyunPushEventData> data);
}
