package com.obravex.meeting.api.device

import android.hardware.camera2.CameraMetadata

/**
 * 摄像头朝向。toInt gives the camera2 LENS_FACING value, or -1 when the facing is unknown.
 */
enum class AMSDKCameraDeviceFacing {
    UNSPECIFIED,
    FACING_FRONT,
    FACING_BACK;

    fun toInt(): Int = when (this) {
        FACING_FRONT -> CameraMetadata.LENS_FACING_FRONT
        FACING_BACK -> CameraMetadata.LENS_FACING_BACK
        UNSPECIFIED -> -1
    }
}
