/*
 * Wraps the live-stream detail reply: the nested LiveInfo carries the fields the server sends, and
 * each getter reads one field while guarding against a missing liveInfo. Without liveInfo, the
 * string getters return an empty string, the numeric ones return 0 and needPassword returns true.
 * With liveInfo present, most getters pass the field through unchanged, so a field missing from
 * the reply still comes back as null.
 */
package com.alibaba.cloudmeeting.live.common.data;

import com.alibaba.cloudmeeting.appbase.network.AuthGateBaseData;

import java.io.Serializable;

/**
 * description: data转实体类
 */
public class LiveDetailData extends AuthGateBaseData {

    public LiveInfo liveInfo;

    /**
     * Plain serializable field holder; times and the visit count are longs, while the password
     * flag and the status are int codes.
     */
    public static class LiveInfo implements Serializable {
        public long bookTime;
        public String liveUUID;
        public String creator;
        public String type;
        public String coverImg;
        public String shareUrl;
        public String playUrl;
        public String memberUUID;
        public int openPasswordFlag;
        public String password;
        public String invitationInformation;
        public String backgroundImg;
        public long startTime;
        public String clientAppId;
        public String topic;
        public String liveName;
        public int liveStatus;
        public long visitNumber;
        public String meetingAppId;
        public String meetingToken;
        public String meetingDomain;
        public String meetingUUID;
        public String nickName;
        public String liveDesc;
        public String shareImg;
    }

    public String getLiveUUID() {
        if (liveInfo != null) {
            return liveInfo.liveUUID;
        }
        return "";
    }

    /**
     * Reads nickName, not creator, so the display name and the id come from different fields.
     */
    public String getCreatorName() {
        if (liveInfo != null) {
            return liveInfo.nickName;
        }
        return "";
    }

    /**
     * The only getter that also checks the field itself, so a null creator yields an empty string
     * rather than null.
     */
    public String getCreatorId() {
        if (liveInfo != null && liveInfo.creator != null) {
            return liveInfo.creator;
        }
        return "";
    }

    public long getLiveBookTime() {
        if (liveInfo != null) {
            return liveInfo.bookTime;
        }
        return 0;
    }

    public String getLiveCover() {
        if (liveInfo != null) {
            return liveInfo.coverImg;
        }
        return "";
    }

    /**
     * Returns 0 when liveInfo is missing, the same value as a stream whose liveStatus field is 0,
     * so the result alone does not show whether details arrived.
     */
    public int getLiveStatus() {
        if (liveInfo != null) {
            return liveInfo.liveStatus;
        }
        return 0;
    }

    public String getLiveName() {
        if (liveInfo != null) {
            return liveInfo.liveName;
        }
        return "";
    }

    /**
     *
     * @return true为需要密码；false为不需要密码
     */
    public boolean needPassword() {
        // Only flag value 1 means a password is required; 0 or any other value means none. For
        // example, openPasswordFlag 2 gives false.
        if (liveInfo != null) {
            return liveInfo.openPasswordFlag == 1;
        }
        // With no details at hand, a password is reported as required.
        return true;
    }

    public String getTopic() {
        if (liveInfo != null) {
            return liveInfo.topic;
        }
        return "";
    }

    public String getLiveDesc() {
        if (liveInfo != null) {
            return liveInfo.liveDesc;
        }
        return "";
    }

    public String getShareUrl() {
        if (liveInfo != null) {
            return liveInfo.shareUrl;
        }
        return "";
    }

    public String getInviteInfo() {
        if (liveInfo != null) {
            return liveInfo.invitationInformation;
        }
        return "";
    }

    public String getPassword() {
        if (liveInfo != null) {
            return liveInfo.password;
        }
        return "";
    }

    public String getPlayUrl() {
        if (liveInfo != null) {
            return liveInfo.playUrl;
        }
        return "";
    }

    public String getShareImg() {
        if (liveInfo != null) {
            return liveInfo.shareImg;
        }
        return "";
    }
}
