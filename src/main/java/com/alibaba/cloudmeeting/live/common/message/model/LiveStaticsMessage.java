/*
 * Room statistics model whose from method copies five counters out of a TopicStatusEntity; it
 * supplies no description text.
 */
package com.alibaba.cloudmeeting.live.common.message.model;

import com.alibaba.cloudmeeting.live.common.message.request.TopicStatusEntity;

/**
 * 直播间统计信息
 **/
public class LiveStaticsMessage extends BaseLiveInterMessage {

    public int visitNum;
    public int onlineNum;
    public int totalNum;
    public int msgNum;
    public int digNum;

    /**
     * A null entity is ignored and the counters keep their previous values, which are zero on a
     * new instance.
     */
    public void from(TopicStatusEntity entity) {
        if (entity != null) {
            visitNum = entity.visitNum;
            onlineNum = entity.onlineNum;
            totalNum = entity.totalNum;
            msgNum = entity.msgNum;
            digNum = entity.digNum;
        }

    }

    @Override
    public String getMessageDescription() {
        return null;
    }
}
