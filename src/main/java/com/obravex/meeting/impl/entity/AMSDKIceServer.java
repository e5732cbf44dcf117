/*
 * Serializable record of one ICE server's url, username and credential.
 */
package com.obravex.meeting.impl.entity;

import com.obravex.meeting.impl.utils.AMSDKProguardKeep;

import java.io.Serializable;

public class AMSDKIceServer implements AMSDKProguardKeep, Serializable {
    public String url;
    public String username;
    public String credential;
}
