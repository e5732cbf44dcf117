/*
 * Holds one push message's data as an Event that can also be serialised. The map constructor fills
 * six business fields from the extra map by key, plus the foreground flag, title and summary
 * passed in. The no-argument constructor and the setters let the same object be filled field by
 * field instead. Getters return whatever was last stored.
 */
package com.obravex.thanosapiservice.push;

import com.alibaba.footstone.framework.Event;

import java.io.Serializable;
import java.util.Map;

public class AliyunPushEventData implements Event, Serializable {

    private String bizMessageId;
    private String bizMsgType;
    private String bizMsgName;
    private String bizMsgParam;
    private String openType;
    private String openTarget;

    private boolean appInForeground;
    private String title;
    private String summary;

    public AliyunPushEventData (){}

    /**
     * extraMap must not be null, or the first get throws a NullPointerException. Each key is
     * looked up by its exact, case-sensitive name. A missing key leaves its field null, and keys
     * other than these six are ignored.
     */
    public AliyunPushEventData(Map<String,String> extraMap, boolean appInForeground, String title, String summary){
        this.bizMessageId = extraMap.get("bizMessageId");
        this.bizMsgType = extraMap.get("bizMsgType");
        this.bizMsgName = extraMap.get("bizMsgName");
        this.bizMsgParam = extraMap.get("bizMsgParam");
        this.openType = extraMap.get("openType");
        this.openTarget = extraMap.get("openTarget");
        this.appInForeground = appInForeground;
        this.title = title;
        this.summary = summary;
    }

    public boolean isAppInForeground() {
        return appInForeground;
    }

    public String getBizMessageId() {
        return bizMessageId;
    }

    public String getBizMsgType() {
        return bizMsgType;
    }

    public String getBizMsgName() {
        return bizMsgName;
    }

    public String getBizMsgParam() {
        return bizMsgParam;
    }

    public String getOpenType() {
        return openType;
    }

    public String getOpenTarget() {
        return openTarget;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public void setBizMessageId(String bizMessageId) {
        this.bizMessageId = bizMessageId;
    }

    public void setBizMsgType(String bizMsgType) {
        this.bizMsgType = bizMsgType;
    }

    public void setBizMsgName(String bizMsgName) {
        this.bizMsgName = bizMsgName;
    }

    public void setBizMsgParam(String bizMsgParam) {
        this.bizMsgParam = bizMsgParam;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public void setOpenTarget(String openTarget) {
        this.openTarget = openTarget;
    }

    public void setAppInForeground(boolean appInForeground) {
        this.appInForeground = appInForeground;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Returns the fixed value 2 for every instance, whatever the fields hold.
     */
    @Override
    public int getThreadMode() {
        return 2;
    }
}
