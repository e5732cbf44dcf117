/*
 * Callback for the x and y offsets reported each time a swipe position changes.
 */
package com.alibaba.cloudmeeting.live.common.widget

/**
 * 滑动布局 在整个滑动过程中，UI更新异常频繁，该接口尽量单一，更新UI
 */

interface IPositionCallBack {
    fun onPositionChange(offsetX: Int, offsetY: Int)
}
