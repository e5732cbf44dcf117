/*
 * Static helper that casts a base entity to TopicUserListEntity and calls the typed invoke; any
 * other type throws ClassCastException.
 */
package com.alibaba.cloudmeeting.live.common.message.request;

import com.obravex.message.request.MessageRequestBaseEntity;

public final /* synthetic */ class RequestUserListener$_CC {
    public static void $default$invoke(RequestUserListener _this, MessageRequestBaseEntity entity) {
        _this.invoke((TopicUserListEntity) entity);
    }
}
