/*
 * Like-count model whose total is set once by its constructor; it supplies no description text.
 */
package com.alibaba.cloudmeeting.live.common.message.model;

/**
 * 点赞消息
 **/

public class LiveDigMessage extends BaseLiveInterMessage {


    public long totalCount;

    public LiveDigMessage(long count){
        this.totalCount = count;
    }


    /**
     * Returns null, so callers get no text for this message.
     */
    @Override
    public String getMessageDescription() {
        return null;
    }
}
