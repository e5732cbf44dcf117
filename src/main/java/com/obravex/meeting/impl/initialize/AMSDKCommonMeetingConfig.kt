package com.obravex.meeting.impl.initialize

import android.content.Context

import com.obravex.mediasdk.connection.AMRTCMediaConnectionMode
import com.obravex.meeting.api.logger.AMSDKLoggerPrinter
import com.obravex.meeting.api.render.AMSDKEglBase

/**
 * Settings shared by every way of joining a meeting. connectionMode is the only var, so it is the
 * one setting that can change after construction.
 */
internal class AMSDKCommonMeetingConfig(
    val context: Context,
    val meetingId: String,
    val elgBase: AMSDKEglBase,
    val defaultSpeakerOpen: Boolean,
    val supportVideo: Boolean,
    val defaultCameraOpen: Boolean,
    val enableAecDump: Boolean,
    val dataChannel: Boolean?,
    val aecDumpFileLimitSize: Int,
    val aecDumpFilePath: String?,
    val channelType: Int,
    val originalConfigs: Map<String, Any>,
    var connectionMode: AMRTCMediaConnectionMode,
    val loggerPrinter: AMSDKLoggerPrinter?,
    val usePre: Boolean,
    val autoAdjustAudioFocus: Boolean,
    val defaultMuteAudio: Boolean,
    val clientType: String,
    val videoBitrate: Int?,
    val securityTransPort: Boolean,
    val enablePermission: Boolean,
    val forceVideoWidth: Int?,
    val forceVideoHeight: Int?
)
