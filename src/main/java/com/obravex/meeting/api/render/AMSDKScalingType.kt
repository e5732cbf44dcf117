package com.obravex.meeting.api.render

/**
 * 视频缩放方式：FIT 完整显示留黑边，FILL 铺满裁剪，BALANCED 介于两者之间。
 */
enum class AMSDKScalingType {
    SCALE_ASPECT_FIT,
    SCALE_ASPECT_FILL,
    SCALE_ASPECT_BALANCED
}
