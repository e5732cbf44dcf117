/*
 * Holds the reply for joining a live stream as an audience member. Its getters read the nested
 * join info and return an empty string when no join info came back.
 */
package com.alibaba.cloudmeeting.live.common.data;

import com.alibaba.cloudmeeting.appbase.network.AuthGateBaseData;

import java.io.Serializable;

/**
 * description: 观看直播返回data转实体类
 */
public class AudienceJoinData extends AuthGateBaseData {
    public JoinInfo liveInfo;

    public static class JoinInfo implements Serializable {
        public String playUrl;
        public String audienceId;
        public String topic;
    }

    /**
     * A present liveInfo is passed through unchanged, so a liveInfo with no playUrl still yields
     * null, not an empty string.
     */
    public String getPlayUrl() {
        if (liveInfo != null) {
            return liveInfo.playUrl;
        }
        return "";
    }

    public String getTopic() {
        if (liveInfo != null) {
            return liveInfo.topic;
        }
        return "";
    }

    public String getAudienceId() {
        if (liveInfo != null) {
            return liveInfo.audienceId;
        }
        return "";
    }
}
