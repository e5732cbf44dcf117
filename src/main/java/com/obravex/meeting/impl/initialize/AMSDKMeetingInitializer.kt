/*
 * Turns a loose key-value map into a typed meeting config, and gives concrete initializers shared
 * steps to run before joining. The companion's create reads the member type and that type's
 * required keys. It builds the common config through createCommonConfig, and any missing required
 * key goes through reportMissingConfig. The instance helpers check audio permission and pick ICE
 * servers through a local TURN probe wrapped in an Observable. They also assemble the join payload
 * sent to the signalling side and patch forced video dimensions into a JSON string. Outcomes reach
 * callers through InitializeCallBack.
 */
package com.obravex.meeting.impl.initialize

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.obravex.mediasdk.connection.AMRTCDetectCompletionHandler
import com.obravex.mediasdk.connection.AMRTCDetectPublicInfo
import com.obravex.mediasdk.connection.AMRTCDetectRelayInfo
import com.obravex.mediasdk.connection.AMRTCIceServer
import com.obravex.mediasdk.connection.AMRTCMediaConnectionMode
import com.obravex.mediasdk.connection.AMRTCMediaLocalTurnDetect
import com.obravex.meeting.api.logger.AMSDKLoggerPrinter
import com.obravex.meeting.api.network.AMSDKNetworkCallClient
import com.obravex.meeting.api.render.AMSDKEglBase
import com.obravex.meeting.impl.AMSDKMediaConnectMode
import com.obravex.meeting.impl.AMSDKMemberType
import com.obravex.meeting.impl.actions.AMSDKMeetingActionHandler
import com.obravex.meeting.impl.entity.AMSDKMeetingInfo
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.loggor.InternalDefaultLoggerPrinter
import com.obravex.meeting.impl.status.AMSDKMessageChannel
import com.obravex.meeting.impl.utils.AMSDKInternalMeetingConfigs
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.AMSDKProguardKeep
import com.obravex.meeting.impl.utils.AMSDKSystemUtils
import com.obravex.meeting.impl.utils.buildJson
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

/**
 * Subclasses supply both initialize overloads and use the protected helpers below, while config
 * construction stays static in the companion.
 */
internal abstract class AMSDKMeetingInitializer {

    companion object {

        /**
         * Returns null whenever a failure has already been reported through callback.onFailed, so
         * callers check for null rather than catching. For example, a map without appContext gets
         * code 1120 and null at once, before the member type matters.
         */
        @JvmStatic
        fun create(
            configs: Map<String, Any?>,
            callback: InitializeCallBack
        ): IAMSDKBaseMeetingConfig? {
            // A missing or wrongly typed memberType falls back to MEMBER_OUTER, so that branch's
            // stricter required keys apply.
            val memberType =
                configs["memberType"] as? AMSDKMemberType ?: AMSDKMemberType.MEMBER_OUTER
            val appContext = configs["appContext"] as? Context
            if (appContext == null) {
                callback.onFailed("1120", "you should set appContext first")
                return null
            }

            val customLoggerPrinter =
                configs["loggerPrinter"] as? AMSDKLoggerPrinter
            // Each branch checks its own required keys first and only then builds the common
            // config. The first missing key stops the branch, so only one failure is reported even
            // when several keys are absent.
            return when (memberType) {
                AMSDKMemberType.MEMBER_MEETING_ROOM -> {
                    // reportMissingConfig either throws or returns null, so the cast yields null
                    // and create returns null.
                    val memberUuid = configs["memberUuid"] as? String
                        ?: return reportMissingConfig(appContext, "memberUuid", callback) as? IAMSDKBaseMeetingConfig
                    val bizParams = configs["bizParams"] as? JSONObject
                    val appointmentId = configs["appointmentId"] as? Long
                        ?: return reportMissingConfig(appContext, "appointmentId", callback) as? IAMSDKBaseMeetingConfig
                    val isMcu = configs["isMcu"] as? Boolean ?: false
                    val netClient = configs["networkClient"] as? AMSDKNetworkCallClient
                    // Room members always use channel type 2 and pass the caller's logger printer
                    // unchanged, which may be null.
                    val commonConfig = createCommonConfig(
                        appContext,
                        configs,
                        channelType = 2,
                        customLoggerPrinter,
                        callback
                    )
                        ?: return null
                    AMSDKRoomMeetingConfig(
                        commonConfig,
                        memberUuid,
                        appointmentId,
                        isMcu,
                        netClient,
                        bizParams
                    )
                }
                AMSDKMemberType.MEMBER_OUTER -> {
                    val userId = configs["userId"] as? String
                        ?: return reportMissingConfig(appContext, "userId", callback) as? IAMSDKBaseMeetingConfig
                    val userName = configs["userName"] as? String
                    val memberUuid = configs["memberUuid"] as? String
                        ?: return reportMissingConfig(appContext, "memberUuid", callback) as? IAMSDKBaseMeetingConfig
                    val meetingToken = configs["meetingToken"] as? String
                        ?: return reportMissingConfig(appContext, "meetingToken", callback) as? IAMSDKBaseMeetingConfig
                    val meetingDomain = configs["meetingDomain"] as? String
                        ?: return reportMissingConfig(appContext, "meetingDomain", callback) as? IAMSDKBaseMeetingConfig
                    val clientAppId = configs["clientAppId"] as? String
                        ?: return reportMissingConfig(appContext, "clientAppId", callback) as? IAMSDKBaseMeetingConfig
                    // Only this branch wraps the custom printer in InternalDefaultLoggerPrinter
                    // and tags it with clientAppId. The other branches pass the raw printer on.
                    val loggerPrinter = InternalDefaultLoggerPrinter(
                        AMSDKSystemUtils.hasApplicationFlags(appContext),
                        customLoggerPrinter, appContext
                    )
                    loggerPrinter.setClientAppId(clientAppId)
                    val commonConfig = createCommonConfig(
                        appContext,
                        configs,
                        channelType = 1,
                        loggerPrinter,
                        callback
                    )
                        ?: return null

                    AMSDKMemberMeetingConfig(
                        commonConfig, userId, userName, memberUuid, meetingToken,
                        meetingDomain, clientAppId
                    )
                }
                else -> {
                    val userId = configs["userId"] as? String
                        ?: return reportMissingConfig(appContext, "userId", callback) as? IAMSDKBaseMeetingConfig
                    val bizParams = configs["bizParams"] as? JSONObject
                    val netClient = configs["networkClient"] as? AMSDKNetworkCallClient
                    // Only the value 1 is kept. A missing channelType, or any other value such as
                    // 0 or 3, becomes 2.
                    val channelType = configs["channelType"] as? Int
                    val chanType = when (channelType) {
                        1 -> 1
                        else -> 2
                    }
                    val commonConfig =
                        createCommonConfig(
                            appContext,
                            configs,
                            channelType = chanType,
                            customLoggerPrinter,
                            callback
                        )
                            ?: return null

                    AMSDKUserMeetingConfig(commonConfig, userId, netClient, bizParams)
                }
            }
        }

        /**
         * meetingUuid and eglBase are required here. Every other key is optional with the defaults
         * below, and the whole map is also handed to the config for later lookups. A wrongly typed
         * value counts as absent: a String "true" for speakerEnabled still gives true, but a
         * String "false" also gives true.
         */
        private fun createCommonConfig(
            appContext: Context,
            configMap: Map<String, Any?>,
            channelType: Int,
            customLoggerPrinter: AMSDKLoggerPrinter?,
            initCallBack: InitializeCallBack
        ): AMSDKCommonMeetingConfig? {
            val meetingUuid = configMap["meetingUuid"] as? String
                ?: return reportMissingConfig(appContext, "meetingId", initCallBack) as? AMSDKCommonMeetingConfig
            val eglBase = configMap["eglBase"] as? AMSDKEglBase
                ?: return reportMissingConfig(appContext, "elgBase", initCallBack) as? AMSDKCommonMeetingConfig
            val speakerEnabled = configMap["speakerEnabled"] as? Boolean ?: true
            val aecDumpEnabled = configMap["aecDumpEnabled"] as? Boolean ?: false
            // Defaults to -1 when the key is missing or is not an Int.
            val aecDumpFileLimitSize = configMap["aecDumpFileLimitSize"] as? Int ?: -1
            val aecDumpFilePath = configMap["aecDumpFilePath"] as? String
            val connectionMode =
                configMap["connectionMode"] as? AMSDKMediaConnectMode ?: AMSDKMediaConnectMode.CLIENT
            val supportVideo = configMap["supportVideo"] as? Boolean ?: true
            val cameraOpen = configMap["cameraOpen"] as? Boolean ?: true
            // Any mode other than SERVER, including the CLIENT default, maps to the client
            // connection mode.
            val connectMode = if (connectionMode == AMSDKMediaConnectMode.SERVER) {
                AMRTCMediaConnectionMode.AMRTCMediaConnectionModeServer
            } else {
                AMRTCMediaConnectionMode.AMRTCMediaConnectionModeClient
            }
            val usePre = configMap["usePre"] as? Boolean ?: false
            val autoAdjustFocus = configMap["autoAdjustAudioFocus"] as? Boolean ?: true
            // Unlike the other flags, this one has no default and stays null when absent.
            val dataEnabled = configMap["dataChannelEnabled"] as? Boolean
            val muteAudio = configMap["muteAudio"] as? Boolean ?: false
            // Read under the capitalised key "ClientType" and defaults to "Android_mediaSDK".
            val clientType = (configMap["ClientType"] as? String) ?: "Android_mediaSDK"
            val videoBitrate = configMap["videoBitrate"] as? Int
            val secureTransport = configMap["secureTransport"] as? Boolean ?: true
            val permissionCheck = configMap["permissionCheck"] as? Boolean ?: true
            val forceHeight = configMap["force_video_height"] as? Int
            val forceWidth = configMap["force_video_width"] as? Int
            return AMSDKCommonMeetingConfig(
                appContext, meetingUuid, eglBase,
                speakerEnabled, supportVideo, cameraOpen,
                aecDumpEnabled, dataEnabled, aecDumpFileLimitSize, aecDumpFilePath,
                channelType, configMap, connectMode,
                customLoggerPrinter, usePre, autoAdjustFocus, muteAudio, clientType, videoBitrate,
                secureTransport, permissionCheck, forceWidth, forceHeight
            )
        }

        /**
         * The return type is Any? so one helper can serve call sites that expect different
         * nullable types through a cast. When AMSDKSystemUtils.hasApplicationFlags returns true,
         * it throws IllegalArgumentException instead of calling onFailed.
         */
        private fun reportMissingConfig(
            appContext: Context,
            item: String,
            initCallBack: InitializeCallBack
        ): Any? {
            if (AMSDKSystemUtils.hasApplicationFlags(appContext)) {
                throw IllegalArgumentException("you should set $item first")
            }
            initCallBack.onFailed("1120", "you should set $item first")
            return null
        }
    }

    /**
     * Cancels a running initialization.
     */
    abstract fun initialize()

    /**
     * Starts initializing for config; the outcome reaches callback once.
     */
    internal abstract fun initialize(config: IAMSDKBaseMeetingConfig, callback: InitializeCallBack)

    /**
     * Filled by a subclass during initialization and handed to InitializeCallBack.onSuccess. Every
     * field except meetingConfigs may stay null.
     */
    class InitializeResult(val meetingConfigs: AMSDKInternalMeetingConfigs) {
        var messageChannel: AMSDKMessageChannel? = null
        var bizParams: JSONObject? = null
        var actionHandler: AMSDKMeetingActionHandler? = null
        var sessionToken: String? = null
        var extraParams: Map<String, String>? = null
    }

    /**
     * 初始化中断抛出此异常
     * @param initErrCode 错误码
     * @param initErrMessage 错误信息
     */
    protected class InitializeException(val initErrCode: String, val initErrMessage: String) :
        Exception(initErrMessage)


    /**
     * The companion's create only calls onFailed, with code 1120 and a message naming the missing
     * item. onSuccess is left to the subclass initializers.
     */
    interface InitializeCallBack {
        fun onSuccess(initConfig: IAMSDKBaseMeetingConfig, result: InitializeResult)
        fun onFailed(errCode: String, msg: String)
    }

    /**
     * Reports code 1122 through the callback and returns false when RECORD_AUDIO is not granted,
     * so the caller can stop there.
     */
    fun checkAudioPermission(
        config: AMSDKCommonMeetingConfig,
        callback: InitializeCallBack
    ): Boolean {
        val granted =
            ContextCompat.checkSelfPermission(config.context, Manifest.permission.RECORD_AUDIO)
        if (granted != PackageManager.PERMISSION_GRANTED) {
            callback.onFailed("1122", "audio permission not granted")
            return false
        }
        return true
    }

    /**
     * Emits one IceDetectResult per subscription, and fields that could not be determined are
     * null.
     */
    protected fun queryBestIceServer(
        config: IAMSDKBaseMeetingConfig,
        iceServers: List<AMRTCIceServer>
    ): Observable<IceDetectResult> {
        AMSDKMonitor.recordProgress("meeting.detectIceServer.localTurnDetect")
        // An empty list skips the probe entirely and emits an all-null result right away, marking
        // the progress step failed.
        if (iceServers.isEmpty()) {
            AMSDKMonitor.recordProgress("meeting.detectIceServer.localTurnDetect", success = false)
            return Observable.just(IceDetectResult(null, null, null))
        }
        // The result is emitted by IceDetectHandler when detection completes, or by the catch
        // block below when starting detection throws.
        return createWrapObservable { emitter: ObservableEmitter<IceDetectResult> ->
            AMSDKLogger.debug(
                "AMSDKMeetingInitializer",
                "queryBestIceServer iceServers:${JSON.toJSONString(iceServers)}"
            )
            try {
                // The detector reports back through IceDetectHandler, which forwards its result to
                // this subscriber's emitter.
                val tmpDetect = AMRTCMediaLocalTurnDetect(config.commonConfig.context, IceDetectHandler(emitter))
                tmpDetect.detectLocalTurnServerWithIceServices(iceServers)
            } catch (e: Exception) {
                // An exception thrown while starting the probe is logged as warning 1103 and still
                // ends in an all-null result, so subscribers get a value instead of an error.
                val errMsg = e.localizedMessage
                AMSDKMonitor.logEvent("conference", "initWarn", mapOf("warnCode" to "1103", "warnMsg" to errMsg))
                AMSDKLogger.warn("AMSDKMeetingInitializer", "detectLocalTurnServerWithIceServices failed:$e")
                AMSDKMonitor.recordProgress("meeting.detectIceServer.localTurnDetect", success = false)
                emitter.onNext(IceDetectResult(null, null, null))
            }
        }
    }

    /**
     * Holds at most three public and three relay entries, as trimmed in IceDetectHandler, plus the
     * local IP.
     */
    protected class IceDetectResult(
        val publicIp: List<AMRTCDetectPublicInfo>?,
        val iceRtt: List<AMRTCDetectRelayInfo>?,
        val localIp: String?
    ) : AMSDKProguardKeep

    /**
     * Bridges the detector's completion callback to the Rx emitter. Every call returns true,
     * including repeated ones.
     */
    private class IceDetectHandler(private val emitter: ObservableEmitter<IceDetectResult>): AMRTCDetectCompletionHandler {

        /**
         * Set on the first completion, so later callbacks neither emit again nor record progress
         * again.
         */
        private var detectDone = false

        override fun onDetectComplete(
            publicInfos: List<AMRTCDetectPublicInfo>?,
            relayInfos: List<AMRTCDetectRelayInfo>?,
            localIp: String?
        ): Boolean {
            if (detectDone) {
                return true
            }
            AMSDKMonitor.recordProgress("meeting.detectIceServer.localTurnDetect", success = true)
            detectDone = true
            AMSDKLogger.debug(
                "AMSDKMeetingInitializer",
                "queryBestIceServer onDetectComplete:${JSON.toJSONString(publicInfos)}"
            )
            // Keeps at most the first three entries. With 5 public infos only indices 0 to 2 pass,
            // and with 2 both are kept.
            val publicList = when {
                publicInfos == null -> null
                publicInfos.size < 3 -> publicInfos
                else -> publicInfos.subList(0, 3)
            }
            val relay = when {
                relayInfos == null -> null
                relayInfos.size >= 3 -> relayInfos.subList(0, 3)
                else -> relayInfos
            }
            // The monitor's server-reflexive address comes from the first public entry's ip,
            // falling back to localIp when that ip is null or no public entries came back.
            if (!publicList.isNullOrEmpty()) {
                val ip = publicInfos?.get(0)?.ip ?: localIp
                AMSDKMonitor.setSrflxIpAddress(ip)
            } else {
                AMSDKMonitor.setSrflxIpAddress(localIp)
            }
            emitter.onNext(IceDetectResult(publicList, relay, localIp))
            return true
        }
    }

    /**
     * Builds the join payload with three keys: bizInfo, rtcWsRegInfo (which nests regInfo) and
     * iceServices. The isMcu flag chooses between the two bizInfo layouts.
     */
    protected fun buildJsonParams(
        isMcu: Boolean,
        selfUuid: String,
        meetingInfo: AMSDKMeetingInfo,
        mediaSid: String?,
        config: IAMSDKBaseMeetingConfig?,
        userToken: String? = null
    ): JSONObject {
        val ws = meetingInfo.rtcserverWsUrl
        val wsUrl = if (!TextUtils.isEmpty(ws)) {
            when {
                ws.startsWith("wss", ignoreCase = true) -> {
                    ws.replaceFirst("wss", "https", ignoreCase = true)
                }
                ws.startsWith("ws", ignoreCase = true) -> {
                    ws.replaceFirst("ws", "http", ignoreCase = true)
                }
                else -> {
                    ws
                }
            }
        } else {
            ws
        }

        // The monitor's session id is updated only when a media session id is present, and a null
        // keeps the earlier value.
        mediaSid?.let {
            AMSDKMonitor.sessionId = it
        }
        val bizParams = JSONObject()
        // The MCU layout uses version 1 and carries the appointment number and password. The
        // conference layout uses version 2 with room, stream type and publish settings. Both set
        // disableDownWeak to true.
        if (isMcu) {
            bizParams.put("bizType", "mcu")
            bizParams.put("display", meetingInfo.memberInfo?.displayName)
            bizParams.put("userId", meetingInfo.memberInfo?.empId)
            bizParams.put("destinationNumber", meetingInfo.mcuAppointmentId.toString())
            // When the member has no extension phone, the member UUID is used as the dialled
            // number.
            bizParams.put("number", meetingInfo.memberInfo?.extensionPhone ?: meetingInfo.memberInfo?.memberUUID)
            bizParams.put("participant", meetingInfo.memberInfo?.memberUUID)
            bizParams.put("password", meetingInfo.passWord)
            bizParams.put("version", 1)
            bizParams.put("mediaSid", mediaSid)
            bizParams.put("disableDownWeak", true)
        } else {
            bizParams.put("bizType", "conference")
            bizParams.put("display", meetingInfo.memberInfo?.displayName)
            bizParams.put("userId", meetingInfo.memberInfo?.empId)
            bizParams.put("joinReason", "normalPublisherStreamJoin")
            bizParams.put("mtype", "main")
            bizParams.put("participant", meetingInfo.memberInfo?.memberUUID)
            bizParams.put("ptype", "mux-pubsub")
            bizParams.put("recvVideoDefault", false)
            bizParams.put("room", meetingInfo.roomid)
            bizParams.put("mediaSid", mediaSid)
            bizParams.put("version", 2)
            bizParams.put("disableDownWeak", true)
        }
        // videoBitrate is added only when the common config supplies one, so payloads without it
        // omit the key rather than sending null.
        val videoBitrate = config?.commonConfig?.videoBitrate?.toInt()
        if (videoBitrate != null) {
            bizParams.put("videoBitrate", videoBitrate)
        }
        val jsonObject = buildJson {
            put2("bizInfo", bizParams)
            put2("rtcWsRegInfo", build {
                put2("shouldRegisterBack", true)
                put2("signalingServer", wsUrl)
                put2("regInfo", build {
                    put2("appointmentId", meetingInfo.appointmentId)
                    put2("memberUuid", selfUuid)
                    // An explicit userToken argument takes precedence over the token carried in
                    // meetingInfo.
                    put2("token", userToken ?: meetingInfo.token)
                    put2("zone", meetingInfo.rtcZone)
                })
            })
            // Each ICE server is copied into its own object holding only credential, url and
            // username.
            put2("iceServices", JSONArray(meetingInfo.iceServers?.map {
                build {
                    put2("credential", it.credential)
                    put2("url", it.url)
                    put2("username", it.username)
                }
            }))
        }
        AMSDKLogger.debug("AMSDKMeetingInitializer", "build biz params:${jsonObject}")
        return jsonObject
    }

    /**
     * Overrides the video size inside a JSON string with the forced width and height from the
     * config. For example, with forced values of 1280 and 720, aMVideoWidth becomes 1280 and
     * aMVideoHeight becomes 720 whatever they were before.
     */
    protected fun applyVideoResolution(
        json: String?,
        configs: AMSDKCommonMeetingConfig?
    ): String? {
        val height = configs?.forceVideoHeight
        val width = configs?.forceVideoWidth
        // The input comes back untouched when it is empty, when either forced dimension is
        // missing, or when either is zero or negative, so 0 by 720 changes nothing.
        if (TextUtils.isEmpty(json) || height == null || width == null || width <= 0 || height <= 0) {
            return json
        }
        return try {
            // When parsing or serialising fails, the original string is returned instead of an
            // error.
            val jsonObject = JSON.parseObject(json)
            jsonObject.remove("aMVideoHeight")
            jsonObject.remove("aMVideoWidth")
            jsonObject["aMVideoHeight"] = height
            jsonObject["aMVideoWidth"] = width
            jsonObject.toJSONString()
        } catch (e: Exception) {
            json
        }
    }

    /**
     * Because Observable.create runs f again for every subscriber, each subscription to
     * queryBestIceServer starts a new detection run.
     */
    protected fun <T> createWrapObservable(f: (emitter: ObservableEmitter<T>) -> Unit): Observable<T> {
        return Observable.create<T> { f(it) }
    }
}
