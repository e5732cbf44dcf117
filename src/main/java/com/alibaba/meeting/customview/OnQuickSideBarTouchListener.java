package com.alibaba.meeting.customview;

/**
 * Quick side bar touch event listener
 */
public interface OnQuickSideBarTouchListener {

    void onLetterTouching(boolean touching);

    /**
     * Reports the letter now under the touch, with its position and y.
     */
    void onLetterChanged(String letter, int position, int y);
}
