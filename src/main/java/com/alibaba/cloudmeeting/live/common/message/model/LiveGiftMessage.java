/*
 * Gift model built either from a raw id and text or from a GiftData object, together with the
 * sender's nickname.
 */
package com.alibaba.cloudmeeting.live.common.message.model;

import com.alibaba.cloudmeeting.live.common.data.GiftData;

/**
 * 直播间礼物消息
 **/

public class LiveGiftMessage extends BaseLiveInterMessage {

    public  String giftId;

    public String text;


    public LiveGiftMessage(String giftId, String text, String nickname) {
        this.giftId = giftId;
        this.text = text;
        this.nickName = nickname;
    }

    /**
     * Copies giftId and text out of gift, so gift must be non-null.
     */
    public LiveGiftMessage(GiftData gift, String nickname) {
        this.giftId = gift.giftId;
        this.text = gift.text;
        this.nickName = nickname;
    }

    /**
     * Returns null; no text is built for gift messages.
     */
    @Override
    public String getMessageDescription() {
        return null;
    }
}
