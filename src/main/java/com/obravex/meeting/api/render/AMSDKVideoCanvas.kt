/*
 * Adds scaling setters to the render view: one overload takes a single type, the other takes two
 * orientation-dependent types.
 */
package com.obravex.meeting.api.render

import com.obravex.mediasdk.render.AMRTCRenderView

/**
 * 可以绑定到会议成员上显示其视频的画布，即 SDK 的渲染视图；release 和 isReleased 来自媒体层的渲染视图。
 */
interface AMSDKVideoCanvas : AMRTCRenderView {
    fun setScalingType(scalingType: AMSDKScalingType)

    fun setScalingType(scalingTypeMatchOrientation: AMSDKScalingType, scalingTypeMismatchOrientation: AMSDKScalingType)
}
