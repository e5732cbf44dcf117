/*
 * Join and live-status payload whose event string names one of four actions; the is-methods test
 * that string, and the factory fills only the content.
 */
package com.alibaba.cloudmeeting.live.common.message.entity;

import com.obravex.message.entity.MessageBaseEntity;

import java.io.Serializable;

/**
 * join message
 */
public class MessageJoinEntity implements MessageBaseEntity, Serializable {

    /**
     * The is-methods compare event against these values case-insensitively, so "START" also counts
     * as a start.
     */
    public static final String EVENT_START = "start";

    public static final String EVENT_STOP = "stop";

    public static final String EVENT_JOIN = "join";

    public static final String EVENT_LEAVE = "leave";

    /**
     * userId
     */
    public String userId;
    /**
     * join from name
     */
    public String from;
    /**
     * content
     */
    public String content;
    /**
     * start / stop / join / leave
     */
    public String event;

    /**
     * Returns false when event is null, because equalsIgnoreCase yields false for a null argument;
     * the other three tests behave the same way.
     */
    public boolean isStart() {
        return EVENT_START.equalsIgnoreCase(event);
    }

    public boolean isStop() {
        return EVENT_STOP.equalsIgnoreCase(event);
    }

    public boolean isJoin() {
        return EVENT_JOIN.equalsIgnoreCase(event);
    }

    public boolean isLeave() {
        return EVENT_LEAVE.equalsIgnoreCase(event);
    }

    /**
     * Leaves userId, from and event null, so every is-method returns false on an entity built
     * here.
     */
    public static MessageJoinEntity getInstance(final String content) {
        MessageJoinEntity entity = new MessageJoinEntity();
        entity.content = content;
        return entity;
    }
}
