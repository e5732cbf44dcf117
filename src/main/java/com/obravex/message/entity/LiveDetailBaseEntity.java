package com.obravex.message.entity;

import java.io.Serializable;

/**
 * The live room and the viewer that the message channel is opened for.
 */
public class LiveDetailBaseEntity implements Serializable {
    public String liveId;
    public String fallbackId;
    public String channel;
    public String bizKey;
    public String bizToken;
    public String emceeId;
    public String account;
    public String nickName;
    public String displayName;
}
