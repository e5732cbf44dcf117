/*
 * Bundles the settings shared by every meeting join path: Android context, meeting id, EGL base,
 * speaker, camera, video and AEC dump options, logging, connection mode and an optional forced
 * video size. The member, room and user configs each hold one instance as commonConfig.
 */
package com.obravex.meeting.impl.initialize

import android.content.Context

import com.obravex.mediasdk.connection.AMRTCMediaConnectionMode
import com.obravex.meeting.api.logger.AMSDKLoggerPrinter
import com.obravex.meeting.api.render.AMSDKEglBase

/**
 * connectionMode is the only var, so it alone can change after construction; every other setting
 * stays fixed.
 */
internal class AMSDKCommonMeetingConfig(
    val context: Context,
    val meetingId: String,
    val elgBase: AMSDKEglBase,
    val isDefaultSpeakerOpen: Boolean,
    val isSupportVideo: Boolean,
    val isDefaultCameraOpen: Boolean,
    val isEnableAecDump: Boolean,
    val dataChannel: Boolean?,
    val aecDumpFileLimitSize: Int,
    val aecDumpFilePath: String?,
    val channelType: Int,
    val originalConfigs: Map<String, Any?>,
    var connectionMode: AMRTCMediaConnectionMode,
    val loggerPrinter: AMSDKLoggerPrinter?,
    val isUsePre: Boolean,
    val isAutoAdjustAudioFocus: Boolean,
    val isDefaultMuteAudio: Boolean,
    val clientType: String,
    val videoBitrate: Int?,
    val securityTransPort: Boolean,
    val isEnablePermission: Boolean,
    val forceVideoWidth: Int?,
    val forceVideoHeight: Int?
)
