/*
 * Callback receiving the GiftData a user picked.
 */
package com.alibaba.cloudmeeting.live.common.widget;

import com.alibaba.cloudmeeting.live.common.data.GiftData;

public interface GiftSelectListener {
    void onGiftSelected(GiftData data);
}
