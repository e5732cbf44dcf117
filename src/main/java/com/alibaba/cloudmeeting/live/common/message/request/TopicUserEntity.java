/*
 * Serializable pair of user id and nick for one topic user.
 */
package com.alibaba.cloudmeeting.live.common.message.request;

import java.io.Serializable;

public class TopicUserEntity implements Serializable {
    public String userId;
    public String nick;
}
