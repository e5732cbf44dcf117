/*
 * Serializable data holder for joining a meeting: ids, token, room, member details, ICE servers,
 * server URLs and zone, master user and password.
 */
package com.obravex.meeting.impl.entity;

import com.obravex.meeting.impl.utils.AMSDKProguardKeep;

import java.io.Serializable;
import java.util.List;

public class AMSDKMeetingInfo implements AMSDKProguardKeep, Serializable {
    public long appointmentId;

    public long mcuAppointmentId;

    public String token;

    public long roomid;
    public User memberInfo;

    public List<AMSDKIceServer> iceServers;

    public String rtcserverWsUrl;
    public String signallingServerUrl;
    public String rtcZone;
    public String apiBaseUrl;
    public String masterUserId;
    public String masterMemberUUID;
    public String passWord;

    /**
     * User is a non-static inner class, so each instance holds a reference to its enclosing
     * AMSDKMeetingInfo, which is written too when a User is serialized. Names and ids default to
     * empty strings, and the phone numbers to null.
     */
    public class User implements Serializable {
        public long userId;

        public String displayName = "";
        public String empId = "";
        public String memberUUID = "";
        public String cellPhone;
        public String extensionPhone;
    }
}
