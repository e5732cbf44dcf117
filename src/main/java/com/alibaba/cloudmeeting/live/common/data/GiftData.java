/*
 * Describes one gift by id, image url, display text and price, with an empty constructor and one
 * that sets all four fields, taking giftId first and price last.
 */
package com.alibaba.cloudmeeting.live.common.data;

import java.io.Serializable;

public class GiftData implements Serializable {

    public float price;
    public String text;
    public String giftId;
    public String url;

    public GiftData() {
    }

    public GiftData(String giftId, String url, String text, float price) {
        this.giftId = giftId;
        this.url = url;
        this.text = text;
        this.price = price;
    }
}
