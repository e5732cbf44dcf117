/*
 * Static helper that narrows a base entity to TopicStatusEntity and forwards it to the listener's
 * typed invoke.
 */
package com.alibaba.cloudmeeting.live.common.message.request;

import com.obravex.message.request.MessageRequestBaseEntity;

public final /* synthetic */ class RequestStatusListener$_CC {
    public static void $default$invoke(RequestStatusListener _this, MessageRequestBaseEntity entity) {
        _this.invoke((TopicStatusEntity) entity);
    }
}
