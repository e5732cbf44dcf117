/*
 * Abstract live-room message model that shares isEmcee and nickName with its subclasses; each
 * subclass supplies its own text through getMessageDescription.
 */
package com.alibaba.cloudmeeting.live.common.message.model;

/**
 * 直播间消息对象模型
 **/
public abstract class BaseLiveInterMessage {

    public boolean isEmcee;

    public String nickName;

    /**
     * 转成文本对象
     */
    public abstract String getMessageDescription();


    /**
     * 消息类型
     */
    public enum LiveMessageType {
        /**
         * Six message kinds; ordinals follow this order, so inserting a constant shifts the
         * ordinals of every later one.
         */
        TYPE_GIFT, //礼物
        TYPE_DIG, //赞
        TYPE_SHARE, //分享
        TYPE_USER_JOIN,//用户进入
        TYPE_LIVE_BEGIN,//直播开始
        TYPE_LIVE_END;//直播结束
    }
}
