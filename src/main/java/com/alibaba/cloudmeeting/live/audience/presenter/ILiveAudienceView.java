/*
 * Callbacks through which the audience presenter reports success or failure of joining, leaving
 * and loading live details.
 */
package com.alibaba.cloudmeeting.live.audience.presenter;

import com.alibaba.cloudmeeting.live.common.data.LiveDetailData;

public interface ILiveAudienceView {
    void onLiveJoinSuccess(String playUrl);

    void onLiveJoinFail();

    void onAudienceLeaveSuccess();

    void onAudienceLeaveFail();

    void onLiveDetailLoaded(LiveDetailData data);

    void onLiveDetailFail();
}
