package com.alibaba.meeting.schedule;

import java.io.Serializable;

/**
 * Entry data of a meeting: its code and what the server hands out for joining it (app id, token,
 * domain, meeting and member UUIDs). Read and written field by field from Java and Kotlin.
 */
public class MeetingEntryDetail implements Serializable {
    public String clientAppId;
    public String meetingCode;
    public String meetingDomain;
    public String meetingToken;
    public String meetingUUID;
    public String memberUUID;
}
