/*
 * Runs one meeting session on top of an RTC media connection and a signaling message bridge.
 * joinMeeting starts an initializer, InitCallBack installs its result, and initMediaConnection
 * builds the bridge, the media connection, the member manager and the HD controller;
 * realJoinMeeting then connects the bridge and starts a 60 s join timeout. The inner
 * MeetingEventHandler receives connection, stream, bridge and member events and turns them into
 * member updates (AMSDKDeviceMsg), status changes and app callbacks sent through meetingCallback.
 * The status moves from IDLE to JOINING, to JOINED once media negotiation succeeds (REJOINING
 * while signaling is down), and ends in FINISHED or ERROR. Most exits go through
 * dispatcherLeaveRoom, which picks a finish or error code and then tears everything down in
 * realLeaveMeeting.
 */
package com.obravex.meeting.impl

import android.media.AudioManager
import android.os.Environment
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.obravex.mediasdk.connection.AMRTCMediaConnection
import com.obravex.mediasdk.connection.AMRTCMediaConnectionConfig
import com.obravex.mediasdk.connection.AMRTCMediaConnectionEvent
import com.obravex.mediasdk.connection.AMRTCMediaConnectionEventCallback
import com.obravex.mediasdk.connection.AMRTCMediaStreamController
import com.obravex.mediasdk.connection.AMRTCMediaStreamEvent
import com.obravex.mediasdk.connection.AMRTCStatsGroupListener
import com.obravex.mediasdk.log.AMRTCLogger
import com.obravex.mediasdk.rtc.AMRTCMediaFactory
import com.obravex.mediasdk.stream.AMRTCMediaStream
import com.obravex.mediasdk.stream.AMRTCMediaStreamEventCallback
import com.obravex.mediasdk.stream.AMRTCMediaStreamOptions
import com.obravex.mediasdk.stream.AMRTCMediaStreamState
import com.obravex.mediasdk.stream.audio.AMRTCAudioManager
import com.obravex.meeting.api.AMSDKActionCallBack
import com.obravex.meeting.api.AMSDKChatMessage
import com.obravex.meeting.api.AMSDKErrorCode
import com.obravex.meeting.api.AMSDKFinishCode
import com.obravex.meeting.api.AMSDKMediaStatusCallBack
import com.obravex.meeting.api.AMSDKMeetingCallBack
import com.obravex.meeting.api.AMSDKMeetingManager
import com.obravex.meeting.api.AMSDKMeetingStatus
import com.obravex.meeting.api.AMSDKNetworkQuality
import com.obravex.meeting.api.AMSDKNetworkStatus
import com.obravex.meeting.api.device.AMSDKDeviceManager
import com.obravex.meeting.api.logger.AMSDKLoggerPrinter
import com.obravex.meeting.api.member.AMSDKCallType
import com.obravex.meeting.api.member.AMSDKClientListEvent
import com.obravex.meeting.api.member.AMSDKClientStatusChangeListener
import com.obravex.meeting.api.member.AMSDKClientType
import com.obravex.meeting.api.member.AMSDKMeetingClient
import com.obravex.meeting.api.member.AMSDKStatusEvent
import com.obravex.meeting.impl.actions.AMSDKMeetingActionHandler
import com.obravex.meeting.impl.device.AMSDKDeviceManagerImpl
import com.obravex.meeting.impl.initialize.AMSDKHttpMeetingInitializer
import com.obravex.meeting.impl.initialize.AMSDKMeetingInitializer
import com.obravex.meeting.impl.initialize.AMSDKWebSocketMeetingInitializer
import com.obravex.meeting.impl.initialize.IAMSDKBaseMeetingConfig
import com.obravex.meeting.impl.initialize.IAMSDKHTTPMeetingConfig
import com.obravex.meeting.impl.initialize.IAMSDKWSMeetingConfig
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.member.AMSDKDeviceMsg
import com.obravex.meeting.impl.member.AMSDKInternalMeetingClient
import com.obravex.meeting.impl.member.AMSDKMeetingClientImpl
import com.obravex.meeting.impl.member.AMSDKMeetingDevice
import com.obravex.meeting.impl.member.AMSDKMemberManager
import com.obravex.meeting.impl.member.AMSDKUserMsg
import com.obravex.meeting.impl.member.OnlineUserChangeListener
import com.obravex.meeting.impl.status.AMSDKClientMessageBridge
import com.obravex.meeting.impl.status.AMSDKClientMessageObserver
import com.obravex.meeting.impl.status.AMSDKEcologyClientMessageBridgeImpl
import com.obravex.meeting.impl.status.AMSDKInternalClientMessageBridgeImpl
import com.obravex.meeting.impl.status.AMSDKMuteRequest
import com.obravex.meeting.impl.utils.AMSDKActionMainThreadCallBack
import com.obravex.meeting.impl.utils.AMSDKInstanceHolder
import com.obravex.meeting.impl.utils.AMSDKInternalMeetingConfigs
import com.obravex.meeting.impl.utils.AMSDKMainThreadCallBack
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.AMSDKProguardKeep
import com.obravex.meeting.impl.utils.AMSDKSchedulerUtils
import com.obravex.meeting.impl.utils.AMSDKSystemUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates
import org.webrtc.MediaConfigureParamters
import org.webrtc.StatsReport

internal class AMSDKMeetingManagerImpl : AMSDKMeetingManager(), AMSDKProguardKeep {
    init {
        AMSDKLogger.debug(LOG_TAG, "create new meeting manager")
        // Each new instance overwrites the holder's meetingManager, so the holder exposes the most
        // recently created manager.
        AMSDKInstanceHolder.meetingManager = this
    }

    companion object {
        private const val LOG_TAG = "AMSDKMeetingManager"

        /**
         * Sent together with buildId in the enterRoom monitor action after a join; getSDKVersion
         * returns the same text as a literal.
         */
        const val sdkVersion = "1.0.0.4"
        const val buildId = "13086072"
    }

    /**
     * One handler instance is shared by the bridge, the media connection, the member manager and
     * the local stream, so all their events meet in one place that reads this manager's state.
     */
    private val meetingCallbackHandler = MeetingEventHandler()

    /**
     * Replaced by a fresh instance in initMediaConnection, so listeners or identifiers set on this
     * first instance are not carried over.
     */
    internal var memberManager = AMSDKMemberManager(this)

    /**
     * The pending join timeout; startJoinRoomTimeoutTask sets it, and stopJoinRoomTimeoutTask
     * cancels and clears it on join or leave.
     */
    private var joinRoomTask: AMSDKSchedulerUtils.AMSDKTask? = null

    private var clientMessageBridge: AMSDKClientMessageBridge? = null
    /**
     * Time in milliseconds of the last camera switch that was let through; switchCamera compares
     * it with 1500 ms while isSwitchingCamera is set.
     */
    private var lastSwitchCameraTimeStamp: Long = 0

    /**
     * True when commonConfig.channelType is 1; set in initMediaConnection and passed to the media
     * connection config.
     */
    internal var isOutSide: Boolean = false
    /**
     * Holds the initializer's session token, which initMediaConnection parses as JSON to read the
     * aMEnableBeauty flag.
     */
    private var deviceMediaConfigs: String? = null
    var isSwitchingCamera: AtomicBoolean = AtomicBoolean(false)
    var mediaConnection: AMRTCMediaConnection? = null

    /**
     * Takes the message bridge when the bridge also implements AMSDKMeetingActionHandler and
     * nothing was set before; mute, video, call, hang-up and chat actions are dropped while it is
     * null.
     */
    var meetingActionHandler: AMSDKMeetingActionHandler? = null

    /**
     * Tracks the stream chosen for HD; its hdStreamId also labels the periodic stats log in
     * realJoinMeeting.
     */
    private var hDManager = HDVideoController()

    /**
     * Its callBack is the application callback stored in joinMeeting; join, finish, error, member,
     * chat and stream notices for the app go through it.
     */
    var meetingCallback = AMSDKMainThreadCallBack()

    /**
     * Filled from the initializer's extraParams; getAttribute reads pstnPhoneNum from here.
     */
    var clientConfigs = HashMap<String, String>()

    /**
     * Starts at IDLE and is written only through setMeetingStatus; JOINED and REJOINING both count
     * as joined in isMeetingJoined.
     */
    private var meetingStatus: AMSDKMeetingStatus by Delegates.observable(AMSDKMeetingStatus.STATUS_IDLE) { _, old, new ->
    }

    /**
     * Set on a transient audio focus loss so the next focus gain restores the microphone state and
     * output device saved in the two fields below; muteAudio() clears it.
     */
    private var needRestoreAutoAdjustAudioStatus: Boolean = false
    private var autoAdjustAudioEnableRecord: Boolean = false
    private var lastAudioOutputDevice : AMRTCAudioManager.AudioDevice? = null

    //meetingConfigs的修改只能在SDK内部
    internal var meetingConfigs =
        AMSDKInternalMeetingConfigs()

    /**
     * Returns the same text as the sdkVersion constant.
     */
    override fun getSDKVersion(): String {
        return "1.0.0.4"
    }

    /**
     * Only meetingId and pstnPhoneNum are answered; any other key gives null, as does pstnPhoneNum
     * when the initializer supplied no such extra parameter.
     */
    override fun getAttribute(key: String): Any? {
        return when (key) {
            "meetingId" -> meetingConfigs.meetingId
            "pstnPhoneNum" -> clientConfigs["pstnPhoneNum"]

            else -> null
        }
    }

    override fun startShareScreen() {
    }

    override fun stopShareScreen() {
    }

    override fun getPublisherClient(): AMSDKMeetingClient? {
        return memberManager.getCurrentClient()
    }

    /**
     * Builds a typed config from the raw map and starts the matching initializer; the initializer
     * reports to InitCallBack, which installs the result and calls initMediaConnection, which in
     * turn calls callBack.
     */
    private fun initMeeting(configs: Map<String, Any?>, callBack: AMSDKActionCallBack) {

        val realInitCallback = InitCallBack(this@AMSDKMeetingManagerImpl, callBack)
        // create may return null; that case, like any config of an unsupported type, ends in the
        // else branch below.
        val config = AMSDKMeetingInitializer.create(configs, realInitCallback)
        AMSDKMonitor.meetingId = config?.commonConfig?.meetingId
        config?.commonConfig?.loggerPrinter?.let {
            AMSDKLogger.setPrinter(it)
        }
        when (config) {
            is IAMSDKWSMeetingConfig -> {
                // A WebSocket config carries memberUuid on the typed config, while the HTTP branch
                // below reads it from the raw map; employeeMode is false for WebSocket and true
                // for HTTP.
                AMSDKMonitor.employeeMode = false
                AMSDKMonitor.setMeetingInfo(null, config.commonConfig.meetingId, config.memberUuid, false)
                meetingConfigs.meetingInitializer = AMSDKWebSocketMeetingInitializer().apply {
                    initialize(config, realInitCallback)
                }
            }
            is IAMSDKHTTPMeetingConfig -> {
                AMSDKMonitor.employeeMode = true
                AMSDKMonitor.setMeetingInfo(null, config.commonConfig.meetingId, configs["memberUuid"] as? String, false)
                meetingConfigs.meetingInitializer = AMSDKHttpMeetingInitializer().apply {
                    initialize(config, realInitCallback)
                }
            }
            else -> {
                // The whole raw config map is serialized into the error text; joinMeeting's
                // onFailed then sets ERROR and reports INITIALIZE_FAILED.
                callBack.onFailed("nonsupport meeting config data:${JSON.toJSONString(configs)}")
            }
        }
    }


    /**
     * Called from InitCallBack.onSuccess after meetingConfigs has been replaced; wires the bridge,
     * the media connection, the member manager and the HD controller, then calls callBack so
     * joinMeeting can start realJoinMeeting.
     */
    fun initMediaConnection(
        initResult: AMSDKMeetingInitializer.InitializeResult,
        callBack: AMSDKActionCallBack?
    ) {
        deviceMediaConfigs = initResult.sessionToken
        // isOrganizer becomes true only when the session token JSON has aMEnableBeauty equal to
        // "true", case ignored; any parse or lookup failure leaves it unchanged. It drives both
        // enableBeautify below and isBeautifierAvailable.
        try {
            meetingConfigs.isOrganizer =
                "true".equals(JSONObject.parseObject(deviceMediaConfigs).getString("aMEnableBeauty"), true)
        } catch (e: Exception) {
        }

        AMRTCLogger.debug(LOG_TAG, "initMediaConnection")

        // joinMeeting sets JOINING before the initializer runs, so any other status here means the
        // meeting moved on while initializing; code 1121 ends it with UNEXPECTED_STATUS and
        // callBack is not called.
        if (meetingStatus != AMSDKMeetingStatus.STATUS_JOINING) {
            dispatcherLeaveRoom(
                "1121",
                null,
                "meeting already init "
            )
            return
        }
        // isOutSide and the bridge choice below both follow channelType 1. An action handler from
        // the initializer that already is a bridge is reused; otherwise an ecology or an internal
        // bridge is built, and both builders need messageChannel and appointmentId and throw if
        // either is null.
        isOutSide = meetingConfigs.commonConfig.channelType == 1

        // init actions
        clientMessageBridge =
            initResult.actionHandler as? AMSDKClientMessageBridge
                ?: if (meetingConfigs.commonConfig.channelType == 1) {
                    AMSDKEcologyClientMessageBridgeImpl(
                        initResult.messageChannel!!,
                        meetingConfigs.appointmentId!!,
                        meetingCallbackHandler,
                        meetingConfigs.masterName
                    )
                } else {
                    AMSDKInternalClientMessageBridgeImpl(
                        initResult.messageChannel!!,
                        meetingConfigs.appointmentId!!,
                        meetingCallbackHandler
                    )
                }
        // Registers the shared handler as observer also on a bridge taken from the initializer,
        // which was not built with that handler.
        clientMessageBridge?.updateMessageObserver(meetingCallbackHandler)

        // create rtc connection
        val config =
            AMRTCMediaConnectionConfig.Builder().mediaConnectionMode(meetingConfigs.commonConfig.connectionMode)
                .captureToTexture(true).enableBeautify(meetingConfigs.isOrganizer)
                .context(meetingConfigs.context).isOutSide(isOutSide)
                .okHttpClient(meetingConfigs.okHttpClient)
                .eglBase(meetingConfigs.commonConfig.elgBase.rtcEglBase)
                .mediaConfigs(initResult.sessionToken)
                .dataChannelFlag(meetingConfigs.commonConfig.dataChannel ?: !meetingConfigs.isMcu)
                .enableVideoHwAcceleration(false).useSimulcast(true)
                .clientType(meetingConfigs.commonConfig.clientType)
                .enableLogger(AMSDKSystemUtils.hasApplicationFlags(meetingConfigs.context)).enableBWE(!meetingConfigs.isMcu)
                .enableAudioProximity(false).useSpeakerLouder(meetingConfigs.commonConfig.isDefaultSpeakerOpen).build()


        // In the config above, the data channel takes commonConfig.dataChannel when set and is
        // otherwise on only for non-MCU rooms, bandwidth estimation is on only for non-MCU rooms,
        // and logging follows the application flags of the context.
        AMSDKLogger.debug(LOG_TAG, "init media connection with bizParams: ${initResult.bizParams}")
        // The shared handler goes in as the last constructor argument only when the meeting does
        // not support video; otherwise that argument is null.
        mediaConnection = AMRTCMediaConnection(meetingCallbackHandler, initResult.bizParams, config,null, if (meetingConfigs.commonConfig.isSupportVideo) null else meetingCallbackHandler)

        (AMSDKDeviceManager.getInstance(this.meetingConfigs.commonConfig.context) as? AMSDKDeviceManagerImpl)?.let {
            // Registered only when the device manager is an AMSDKDeviceManagerImpl; the initWarn
            // 1105 event below is logged otherwise, and also whenever the chain inside let yields
            // null, such as when the connection has no audio manager.
            mediaConnection?.getAudioManager()?.addAudioManagerEvents(it.getAudioEvents())
        } ?: AMSDKMonitor.logEvent(
            "conference",
            "initWarn",
            mapOf(
                "warnCode" to "1105",
                "warnMsg" to "audio events not registered, deviceManager is null"
            )
        )

        // Must come after the connection is created, because the dump is started through
        // mediaConnection.
        checkAndStartAecDump()

        // An action handler set before initialization is kept; only a missing one is taken from
        // the bridge.
        if (meetingActionHandler == null) {
            meetingActionHandler = clientMessageBridge as? AMSDKMeetingActionHandler
        }
        // A fresh member manager per initialization; it has to exist before hDManager.bind and
        // before realJoinMeeting adds the status listener to it.
        memberManager = AMSDKMemberManager(this@AMSDKMeetingManagerImpl)
        memberManager.setOnlineUserListener(meetingCallbackHandler)
        memberManager.setIdentifiers(meetingConfigs.masterId,meetingConfigs.masterUUID)
        memberManager.setCurrentUuid(meetingConfigs.uuid)

        hDManager.bind(mediaConnection, memberManager)
        // This hard cast throws if the device manager is not an AMSDKDeviceManagerImpl;
        // realLeaveMeeting makes the matching stop call under the same flag.
        if (meetingConfigs.monitorScreenForCamera){
            (AMSDKDeviceManager.getInstance(this.meetingConfigs.context) as AMSDKDeviceManagerImpl).startAutoCameraStatusHandle()
        }
        // Installs the audio focus listener on the new connection's audio manager, so it must
        // follow the connection creation.
        checkAutoAdjustAudioChange()
        // Leads to realJoinMeeting in joinMeeting; not reached when the status check above failed.
        callBack?.onSuccess()
    }

    private fun checkAndStartAecDump() {
        // Does nothing unless commonConfig.isEnableAecDump is set; realLeaveMeeting stops the
        // dump.
        if (!meetingConfigs.commonConfig.isEnableAecDump) {
            return
        }
        val file = initAecDumpFile()

        mediaConnection?.startAECDump(
            file.absolutePath,
            meetingConfigs.commonConfig.aecDumpFileLimitSize
        )
    }

    /**
     * Without a configured path the dump goes to Download/AecDump on external storage, named
     * audio_ plus the current date and time to the second; with a path, its parent directories and
     * the file are created when missing. Creation failures are only printed and the File is
     * returned anyway.
     */
    private fun initAecDumpFile(): File {
        val file = if (TextUtils.isEmpty(meetingConfigs.commonConfig.aecDumpFilePath)) {
            val df =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

            var path = File(Environment.getExternalStorageDirectory(), "Download/AecDump")
            if (!path.exists()) {
                path.mkdirs()
            }
            val file =
                File(path, "audio_${df.format(System.currentTimeMillis())}.aecdump")
            // Two dumps started within the same second map to the same name; an existing file is
            // deleted and recreated empty.
            if (!file.exists()) {
                try {
                    file.createNewFile()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                try {
                    file.delete()
                    file.createNewFile()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            file
        } else {
            val file = File(meetingConfigs.commonConfig.aecDumpFilePath)
            try {

                // parentFile is null for a path without a directory part; the exception from using
                // it is caught by the outer try, and the File is still returned.
                val dirFile = file.parentFile
                if (!dirFile.exists()) {
                    dirFile.mkdirs()
                }
                if (!file.exists()) {
                    try {
                        file.createNewFile()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            file
        }
        return file
    }

    /**
     * wsChannel is true when the action handler is the ecology bridge, which only starts its
     * status events; any other bridge is connected instead. The join timeout and periodic stats
     * logging start here too.
     */
    private fun realJoinMeeting(wsChannel: Boolean) {
        memberManager.addStatusListener(meetingCallbackHandler)
        if (wsChannel) {
            (clientMessageBridge as? AMSDKEcologyClientMessageBridgeImpl)?.startStatusEvent()
        } else {
            clientMessageBridge?.connect()
        }
        startJoinRoomTimeoutTask()
        // Each stats snapshot is logged as a mediaStatus event; when an HD stream is selected, the
        // snapshot also carries that stream's member name.
        mediaConnection?.startGetStats(object : AMRTCStatsGroupListener {
            override fun onGetStatsGroup(mediaStats: String?) {
                AMSDKLogger.debug(LOG_TAG, "amrtc stats $mediaStats")
                var type = "conference"
                val data = HashMap<String, String?>()
                data["mediaStatus"] = mediaStats
                data["level"] = "info"
                hDManager.hdStreamId?.let {
                    // Screen stream ids are looked up by feed id and other ids by uuid; a stream
                    // with no resolved user is logged under the projector type instead of
                    // conference.
                    var member =
                        if (AMSDKMeetingDevice.isScreenStream(it)) memberManager.getClientByFeedId(it) else memberManager.getClient(
                            it
                        )
                    if (member?.getUser() == null) {
                        type = "projector"
                    }

                    // without a user the stream id itself is reported
                    val name: String = if (member?.getUser() != null) {
                        // Screen streams get the prefix screen- so they stay apart from the same
                        // member's camera entry in the logs.
                        if (AMSDKMeetingDevice.isScreenStream(it)) {
                            "screen-" + member.getUser()?.name
                        } else {
                            member.getUser()?.name ?: ""
                        }
                    } else {
                        it
                    }
                    data["memberUserName"] = name
                }
                AMSDKMonitor.logEvent(
                    type,
                    "mediaStatus", data
                )
            }
        })
    }

    override fun getMediaStats(callback: AMSDKMediaStatusCallBack) {
        // The result comes back through MediaStatsCallback on the main thread; with no media
        // connection the callback is not called at all.
        mediaConnection?.getInstantStatusForMedia(MediaStatsCallback(this, callback))
    }

    private fun checkAutoAdjustAudioChange() {
        // Only with isAutoAdjustAudioFocus set does the connection's audio manager get a focus
        // listener; otherwise the choice is just logged.
        if (meetingConfigs.commonConfig.isAutoAdjustAudioFocus) {
            AMSDKMonitor.logEvent(
                "conference",
                "enableAutoAudioAdjust",
                null
            )
            AMSDKLogger.debug(LOG_TAG, "set audio auto change listener")
            mediaConnection?.getAudioManager()?.setAudioFocusChangeListener(object : AudioManager.OnAudioFocusChangeListener{
                override fun onAudioFocusChange(i: Int) {
                    // Only transient loss and gain are handled; a permanent loss and any other
                    // focus change leave audio as it is.
                    when(i){
                        // Playback is turned back on at every gain; the mic state and output
                        // device are restored only while the restore flag is still set, so a
                        // muteAudio() call during the loss keeps the mic off.
                        AudioManager.AUDIOFOCUS_GAIN -> {
                            mediaConnection?.enableAudioOutput(true)
                            if (needRestoreAutoAdjustAudioStatus) {
                                needRestoreAutoAdjustAudioStatus = false
                                mediaConnection?.setAudioEnable(autoAdjustAudioEnableRecord)
                                lastAudioOutputDevice?.let {
                                    changeAudioOutput(it)
                                }
                            }
                        }
                        // Saves the mic state (true when there is no connection) and the selected
                        // output device, then silences both mic and playback until focus returns.
                        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                            needRestoreAutoAdjustAudioStatus = true
                            autoAdjustAudioEnableRecord = mediaConnection?.getAudioEnableState() ?: true
                            lastAudioOutputDevice = mediaConnection?.let { it.getAudioManager()?.getSelectedAudioDevice() }
                            mediaConnection?.setAudioEnable(false)
                            mediaConnection?.enableAudioOutput(false)
                        }
                        else->{}
                    }
                }
            })
        } else {
            AMSDKMonitor.logEvent(
                "conference",
                "disableAutoAudioAdjust",
                null
            )
            AMSDKLogger.debug(LOG_TAG, "user set not auto adjust audio")
        }
    }


    /**
     * 将Stats values 转换成Map
     * @param values Stats values
     */
    @Suppress("EXTENSION_SHADOWED_BY_MEMBER", "EXTENSION_SHADOWED_BY_MEMBER")
    fun convertStatsValuesToMap(
        values: Array<StatsReport.Value>?,
        json: JSONObject
    ) {
        // Writes into the given JSONObject rather than returning a map; a later value with a
        // duplicate name overwrites an earlier one, and null or empty input leaves json unchanged.
        if (values != null && values.isNotEmpty()) {
            for (value in values) {
                json.put(value.name, value.value)
            }

        }

    }

    /**
     * 停止播放远端视频
     * @param uuid 远端视频流Id
     */
    internal fun stopRemotePlay(uuid: String?) {
        mediaConnection?.streamVideo(uuid, false)
    }

    /**
     * 开始播放远端视频
     * @param uuid 远端视频流Id
     */
    internal fun startRemotePlay(uuid: String?) {
        mediaConnection?.streamVideo(uuid, true)
    }

    /**
     * 会议是否加入成功
     */
    internal fun isMeetingJoined(): Boolean {
        return meetingStatus == AMSDKMeetingStatus.STATUS_JOINED || meetingStatus == AMSDKMeetingStatus.STATUS_REJOINING
    }

    override fun joinMeeting(configs: Map<String, Any?>, callback: AMSDKMeetingCallBack) {
        // Only IDLE starts a join. JOINING and the joined statuses report INVALID_INVOCATION to
        // the passed callback; FINISHED and ERROR fall into the empty branch, so the call does
        // nothing and that callback is not called.
        when (meetingStatus) {
            AMSDKMeetingStatus.STATUS_IDLE -> {
                (configs["loggerPrinter"] as? AMSDKLoggerPrinter)?.let {
                    AMSDKLogger.setPrinter(it)
                }

                // A value that is not a map becomes null; the element types of a map are not
                // checked by this cast.
                AMSDKMonitor.commonParams = configs["extraEventParams"] as? Map<String, String>
                AMSDKMonitor.enabled = true

                // A different manager from an earlier meeting is ended first without resetting;
                // lastMeetingManager itself is not updated here.
                if (AMSDKInstanceHolder.lastMeetingManager != this) {
                    AMSDKInstanceHolder.lastMeetingManager?.leaveMeeting(false)
                }
                meetingCallback.callBack = callback
                // Set before initMeeting so initMediaConnection's JOINING check passes and further
                // joinMeeting calls are refused while the initializer runs.
                setMeetingStatus(AMSDKMeetingStatus.STATUS_JOINING)

                initMeeting(configs, object : AMSDKActionCallBack {
                    override fun onSuccess() {
                        // Runs only after initMediaConnection called back, so the bridge, the
                        // connection and the member manager exist when realJoinMeeting uses them.
                        setMeetingStatus(AMSDKMeetingStatus.STATUS_JOINING)
                        realJoinMeeting(meetingActionHandler is AMSDKEcologyClientMessageBridgeImpl)
                    }

                    override fun onFailed(errorMsg: String?) {
                        // Reached for unsupported configs and for initializer failures other than
                        // 1122; the app receives INITIALIZE_FAILED.
                        setMeetingStatus(AMSDKMeetingStatus.STATUS_ERROR)
                        meetingCallback.onError(AMSDKErrorCode.INITIALIZE_FAILED, errorMsg)
                    }

                })
            }
            AMSDKMeetingStatus.STATUS_JOINING -> {
                callback.onError(AMSDKErrorCode.INVALID_INVOCATION, "joining meeting, please wait")
            }
            AMSDKMeetingStatus.STATUS_JOINED, AMSDKMeetingStatus.STATUS_REJOINING -> {
                callback.onError(AMSDKErrorCode.INVALID_INVOCATION, "meeting started already")
            }
            else -> {
            }
        }

    }

    override fun leaveMeeting() {
        leaveMeeting(true)
    }

    private fun leaveMeeting(@Suppress("SameParameterValue") resetManager: Boolean) {
        // Code 107 has no case of its own in dispatcherLeaveRoom, so it ends as NORMAL_QUIT with
        // the message normal quit; the stop below repeats the one inside onFinishMeeting.
        dispatcherLeaveRoom("107", null, null, resetManager)
        meetingCallback.stop()
    }

    /**
     * Maps an internal leave code to a finish (onFinishMeeting) or an error end
     * (onErrorEndMeeting), which also tear down, then logs a leaveRoom action. For example
     * onSignalError(500) passes 108 with original code 500: when joined the app gets
     * SIGNALING_ERROR with code:500 msg:<text>, while still joining it gets
     * MEDIA_NEGOTIATION_FAILED. Unknown codes end as NORMAL_QUIT.
     */
    internal fun dispatcherLeaveRoom(
        internalLeaveCode: String,
        originalErrCode: String?,
        errMsg: String?,
        resetManager: Boolean = true
    ) {
        AMSDKLogger.debug(
            LOG_TAG,
            "dispatch leave room, internalLeaveCode:${internalLeaveCode} originalErrCode:${originalErrCode} errMsg:${errMsg}"
        )
        when (internalLeaveCode) {
            "102" -> onFinishMeeting(
                AMSDKFinishCode.MEETING_CANCELLED,
                "meeting room destroyed",
                resetManager
            )
            "100" -> onErrorEndMeeting(
                AMSDKErrorCode.JOIN_MEETING_TIMEOUT,
                errMsg ?: "join meeting time out",
                resetManager
            )
            "108" -> {
                if (isMeetingJoined()) {
                    onFinishMeeting(
                        AMSDKFinishCode.SIGNALING_ERROR,
                        "code:$originalErrCode msg:$errMsg",
                        resetManager
                    )
                } else {
                    onErrorEndMeeting(
                        AMSDKErrorCode.MEDIA_NEGOTIATION_FAILED,
                        "code:$originalErrCode msg:$errMsg",
                        resetManager
                    )
                }
            }
            "106" -> onFinishMeeting(
                AMSDKFinishCode.HANGUP_BY_SELF,
                errMsg,
                resetManager
            )
            "103" -> onFinishMeeting(
                AMSDKFinishCode.HANGUP_BY_SERVER,
                errMsg,
                resetManager
            )
            "105" -> onFinishMeeting(
                AMSDKFinishCode.REMOVED_FROM_MEETING,
                "user has been removed",
                resetManager
            )
            "122" -> {
                if (isMeetingJoined()) {
                    onFinishMeeting(AMSDKFinishCode.SIGNALING_ERROR, errMsg, resetManager)
                } else {
                    onErrorEndMeeting(
                        AMSDKErrorCode.MEDIA_SERVER_CONNECT_FAILED,
                        errMsg,
                        resetManager
                    )
                }
            }
            "123" -> onFinishMeeting(
                AMSDKFinishCode.ICE_CONNECT_FAILED,
                errMsg,
                resetManager
            )
            "124" -> onFinishMeeting(
                AMSDKFinishCode.ICE_CONNECT_FAILED,
                errMsg,
                resetManager
            )
            "125" -> onFinishMeeting(
                AMSDKFinishCode.ICE_CONNECT_FAILED,
                errMsg,
                resetManager
            )
            "120" -> onFinishMeeting(
                AMSDKFinishCode.SIGNALING_CONNECT_FAILED,
                errMsg,
                resetManager
            )
            "121" -> onFinishMeeting(
                AMSDKFinishCode.SIGNALING_CONNECT_FAILED,
                errMsg,
                resetManager
            )
            "1121" -> onErrorEndMeeting(
                AMSDKErrorCode.UNEXPECTED_STATUS,
                errMsg ?: "error status",
                resetManager
            )
            "126" -> onErrorEndMeeting(
                AMSDKErrorCode.ILLEGAL_PARAMETERS,
                errMsg,
                resetManager
            )
            "431" -> onErrorEndMeeting(
                AMSDKErrorCode.MEDIA_ROOM_LOCKED,
                errMsg ?: "room locked",
                resetManager
            )
            "432" -> onErrorEndMeeting(
                AMSDKErrorCode.MEDIA_ROOM_FULL,
                errMsg ?: "room full",
                resetManager
            )
            "434" -> onErrorEndMeeting(
                AMSDKErrorCode.MEDIA_ROOM_NOT_EXIST,
                errMsg ?: "room not exist",
                resetManager
            )
            else -> onFinishMeeting(AMSDKFinishCode.NORMAL_QUIT, "normal quit", resetManager)
        }
        // Logged for every code, after the callbacks and the teardown have run.
        reportLeaveRoomToMonitor(internalLeaveCode, originalErrCode, errMsg)
    }

    private fun onErrorEndMeeting(errorCode: AMSDKErrorCode, errorMsg: String? = null, resetManager: Boolean) {
        // The status is set before the callback, so an app that queries it inside onError sees
        // ERROR; the callback is stopped before teardown.
        setMeetingStatus(AMSDKMeetingStatus.STATUS_ERROR)
        meetingCallback.onError(errorCode, errorMsg)
        meetingCallback.stop()
        realLeaveMeeting(resetManager)
    }

    private fun onFinishMeeting(finishedCode: AMSDKFinishCode, msg: String?, resetManager: Boolean) {
        // The status is set before the callback, so an app that queries it inside onMeetingFinish
        // sees FINISHED.
        setMeetingStatus(AMSDKMeetingStatus.STATUS_FINISHED)
        meetingCallback.onMeetingFinish(finishedCode, msg)
        meetingCallback.stop()
        realLeaveMeeting(resetManager)
    }

    /**
     * Tears down in order: camera status handling and audio events while the connection still
     * exists, the status, the timeout, the bridge and members, then the AEC dump and the
     * connection itself. No app callback is sent from here.
     */
    private fun realLeaveMeeting(resetManager: Boolean) {
        AMSDKMonitor.checkAndPrintJoinProcess()
        if (meetingConfigs.monitorScreenForCamera){
            (AMSDKDeviceManager.getInstance(this.meetingConfigs.context) as AMSDKDeviceManagerImpl).stopAutoCameraStatusHandle()
        }
        (AMSDKDeviceManager.getInstance(this.meetingConfigs.context) as? AMSDKDeviceManagerImpl)?.let {
            // Needs mediaConnection, so it has to run before the connection is cleared below.
            mediaConnection?.getAudioManager()?.removeAudioManagerEvents(it.getAudioEvents())
        }

        // An ERROR set by onErrorEndMeeting is kept rather than overwritten; any other status
        // becomes FINISHED.
        if (meetingStatus != AMSDKMeetingStatus.STATUS_FINISHED && meetingStatus != AMSDKMeetingStatus.STATUS_ERROR) {
            setMeetingStatus(AMSDKMeetingStatus.STATUS_FINISHED)
        }
        // Calls the stored initializer's no-argument initialize on every teardown.
        meetingConfigs.meetingInitializer?.initialize()
        stopJoinRoomTimeoutTask()
        clientMessageBridge?.disconnect()
        memberManager.reset()
        mediaConnection?.stopAECDump()
        mediaConnection?.disconnect()
        mediaConnection = null

        hDManager.release()
    }

    override fun finishMeeting() {
        // Asks the action handler to hang up all members with the publisher's user id (empty when
        // it has none) and no result callback, so teardown does not wait for it. Unlike
        // dispatcherLeaveRoom, no finish callback or leaveRoom log is produced.
        getPublisherClient()?.let {
            meetingActionHandler?.hangUpAll(it.getUserId() ?: "", null)
        }
        realLeaveMeeting(true)
        setMeetingStatus(AMSDKMeetingStatus.STATUS_FINISHED)
        meetingCallback.stop()
    }

    override fun getStatus(): AMSDKMeetingStatus {
        return meetingStatus
    }

    override fun getAllClients(): List<AMSDKMeetingClient> {
        return memberManager.getAllClients()
    }

    override fun getOnlineClients(): List<AMSDKMeetingClient> {
        return memberManager.getOnlineClients()
    }

    override fun isMCU(): Boolean {
        return meetingConfigs.isMcu
    }

    override fun sendChatMessage(msg: AMSDKChatMessage, callback: AMSDKActionCallBack?) {
        // With no publisher client nothing is sent and callback is not called; otherwise the
        // result is delivered through AMSDKActionMainThreadCallBack.
        getPublisherClient()?.let {
            meetingActionHandler?.sendMeetingMessage(
                it.getUuid(),
                msg,
                AMSDKActionMainThreadCallBack(callback)
            )
        }
    }

    override fun getClient(uuid: String?): AMSDKMeetingClient? {
        return memberManager.getClient(uuid)
    }

    override fun enableHDVideo(client: AMSDKMeetingClient, enable: Boolean) {
        hDManager.setHDVideo(client.getUuid(), enable)
    }

    override fun isBeautifierAvailable(): Boolean {
        // Needs a joined meeting, video support and the isOrganizer flag read from aMEnableBeauty
        // in initMediaConnection.
        return isMeetingJoined() && meetingConfigs.commonConfig.isSupportVideo && meetingConfigs.isOrganizer
    }


    override fun openBeautifier(open: Boolean) {
        mediaConnection?.openBeautifier(open)
    }

    override fun isBeautifierOpened(): Boolean {
        return mediaConnection?.isBeautifierOpened() ?: false
    }

    internal fun enableVideo(uuid: String, enable: Boolean) {
        // Ignored in audio-only meetings; otherwise the stream's video is toggled and the member
        // manager is told to notify about the new video state.
        if (!meetingConfigs.commonConfig.isSupportVideo) {
            return
        }
        mediaConnection?.streamVideo(uuid, enable)
        memberManager.notifyVideoStatus(uuid)
    }

    internal fun muteAudioAdvice(
        client: AMSDKMeetingClient,
        isMute: Boolean,
        callBack: AMSDKActionCallBack?,
        immediateSyncPublish: Boolean = true
    ) {
        // Same flow as muteAudio below, but logs askMute or askUnmute and finally sends the
        // muteAudioAdvice action.
        val uuid = client.getUuid()
        val name = client.getName()
        AMSDKLogger.debug(LOG_TAG, "requestAudioMute $name $isMute")
        val map = mapOf(
            "to" to name,
            "topic" to "action",
            "level" to "info"
        )
        if (isMute) {
            AMSDKMonitor.logEvent("conference", "askMute", map)
        } else {
            AMSDKMonitor.logEvent("conference", "askUnmute", map)
        }

        // For the local client the mic changes at once. With immediateSyncPublish a msgType 2
        // device message is fed to the member manager so the member state updates locally;
        // deviceType comes from the user's first device, or 3 when there is no user or device. The
        // cast throws for a client that is not an AMSDKInternalMeetingClient.
        if (client.isPublisher()) {
            mediaConnection?.setAudioEnable(!isMute)

            if (immediateSyncPublish) {
                val deviceType = (client as AMSDKInternalMeetingClient).getUser()?.deviceList?.let {
                    if (it.isNotEmpty()) {
                        it[0].deviceType
                    } else {
                        3
                    }
                } ?: 3
                memberManager.onDeviceMessage(
                    AMSDKDeviceMsg(
                        msgType = 2,
                        deviceType = deviceType,
                        uuid = client.getUuid(),
                        mute = isMute,
                    ), null
                )
            }

        }
        // Sent for any client after the local changes; with no action handler the request is
        // dropped and callBack is not called.
        meetingActionHandler?.muteAudioAdvice(uuid, isMute, callBack)
    }

    internal fun muteAudio(
        client: AMSDKMeetingClient,
        isMute: Boolean,
        callBack: AMSDKActionCallBack?,
        immediateSyncPublish: Boolean = true
    ) {
        // Toggles the mic and syncs member state only for the publisher, then sends the mute
        // action for any client. onDeviceMsg calls it with immediateSyncPublish false and no
        // callback to apply isDefaultMuteAudio.
        val uuid = client.getUuid()
        val name = client.getName()
        AMSDKLogger.debug(LOG_TAG, "muteAudio $name $isMute")
        val map = mapOf(
            "to" to name,
            "topic" to "action",
            "level" to "info"
        )
        if (isMute) {
            AMSDKMonitor.logEvent("conference", "mute", map)
        } else {
            AMSDKMonitor.logEvent("conference", "unmute", map)
        }
        // Same local mic change and msgType 2 sync as in muteAudioAdvice, with the same deviceType
        // fallback of 3 and the same cast.
        if (client.isPublisher()) {
            mediaConnection?.setAudioEnable(!isMute)

            if (immediateSyncPublish) {
                val deviceType = (client as AMSDKInternalMeetingClient).getUser()?.deviceList?.let {
                    if (it.isNotEmpty()) {
                        it[0].deviceType
                    } else {
                        3
                    }
                } ?: 3
                memberManager.onDeviceMessage(
                    AMSDKDeviceMsg(
                        msgType = 2,
                        deviceType = deviceType,
                        uuid = client.getUuid(),
                        mute = isMute,
                    ), null
                )
            }
        }
        meetingActionHandler?.muteAudio(uuid, isMute, callBack)
    }

    internal fun muteVideo(
        client: AMSDKMeetingClient,
        isMute: Boolean,
        callBack: AMSDKActionCallBack?,
        immediateSyncPublish: Boolean = true
    ) {
        // In audio-only meetings the call returns here and callBack is not called.
        if (!meetingConfigs.commonConfig.isSupportVideo) {
            AMSDKLogger.debug(LOG_TAG, "skip muteVideo, not support video")
            return
        }
        val name = client.getName()
        AMSDKLogger.debug(LOG_TAG, "muteVideo $name $isMute")
        val uuid = client.getUuid()
        val map = mapOf(
            "to" to name,
            "level" to "info"
        )
        // Remote playback of the client's stream is toggled for any client, the publisher
        // included.
        if (isMute) {
            AMSDKMonitor.logEvent("conference", "muteVideo", map)
            stopRemotePlay(uuid)
        } else {
            AMSDKMonitor.logEvent("conference", "unmuteVideo", map)
            startRemotePlay(uuid)
        }

        // Only for the local user: a msgType 3 sync carrying vmute, then the camera capture
        // change. Without camera permission the capture change is skipped, but the action below is
        // still sent.
        if (memberManager.isCurrentUser(uuid)) {
            if (immediateSyncPublish) {
                val deviceType = (client as AMSDKInternalMeetingClient).getUser()?.deviceList?.let {
                    if (it.isNotEmpty()) {
                        it[0].deviceType
                    } else {
                        3
                    }
                } ?: 3
                memberManager.onDeviceMessage(
                    AMSDKDeviceMsg(
                        msgType = 3,
                        deviceType = deviceType,
                        uuid = client.getUuid(),
                        vmute = isMute,
                    ), null
                )
            }
            if (AMSDKSystemUtils.hasCameraPermission(meetingConfigs.context)) {
                AMSDKLogger.warn(LOG_TAG, "start camera action, stop capture:$isMute")
                if (isMute) {
                    mediaConnection?.stopCameraCapture()
                } else {
                    mediaConnection?.startCameraCapture()
                }
            } else {
                AMSDKLogger.warn(LOG_TAG, "drop camera action, as no camera permission")
            }
        }

        meetingActionHandler?.muteVideo(uuid, isMute, callBack)

    }

    internal fun hangUp(client: AMSDKMeetingClient, callBack: AMSDKActionCallBack?) {
        // Clients that are not AMSDKInternalMeetingClient are refused. Hanging up an offline
        // callee stops its ringing; hanging up the publisher tears the meeting down locally and
        // returns without calling callBack or sending a hang-up action.
        val member = client as? AMSDKInternalMeetingClient
        if (member == null) {
            callBack?.onFailed("client illegal with type ${client::class.java}")
            return
        }
        if (!client.isOnline()) {
            memberManager.stopRinging(member)
        }
        if (client.isPublisher()) {
            realLeaveMeeting(true)
            return
        }

        AMSDKMonitor.logAction(
            "conference",
            "hangupInConference",
            mapOf("callee" to member.getName(), "level" to "info")
        )
        meetingActionHandler?.hangUp(member, callBack)
    }

    internal fun call(client: AMSDKMeetingClient, type: AMSDKCallType, callBack: AMSDKActionCallBack?) {
        val member = client as? AMSDKInternalMeetingClient
        if (member == null) {
            callBack?.onFailed("client illegal with type ${client::class.java}")
            return
        }
        // Ringing starts before the request; a failed call stops it again, right after
        // callBack.onFailed.
        memberManager.startRinging(member)
        AMSDKMonitor.logAction(
            "conference",
            "callInConference",
            mapOf("callee" to member.getUuid(), "level" to "info")
        )
        meetingActionHandler?.call(member, type, object : AMSDKActionCallBack {
            override fun onSuccess() {
                callBack?.onSuccess()
            }

            override fun onFailed(errorMsg: String?) {
                callBack?.onFailed(errorMsg)
                memberManager.stopRinging(member)
            }
        })
    }

    private fun startJoinRoomTimeoutTask() {
        // Fires 60000 ms after realJoinMeeting on an IO thread; if the meeting is still not
        // joined, code 100 ends it with JOIN_MEETING_TIMEOUT and a timeout signalError is logged.
        // onJoinedMeeting and realLeaveMeeting cancel it.
        joinRoomTask = AMSDKSchedulerUtils.scheduleOnIoThread({
            // join meeting timeout
            if (!isMeetingJoined()) {
                dispatcherLeaveRoom("100", null, "join meeting timeout")
                reportTimeOutError()
            }
        }, 60 * 1000L)
    }

    private fun reportTimeOutError() {
        val paramsMap = HashMap<String, String?>()
        setBaseConferenceInfoForError(paramsMap)
        paramsMap["errMsg"] = "timeout"
        AMSDKMonitor.logError("conference", "signalError", paramsMap)
    }

    private fun setBaseConferenceInfoForError(errorInfo: MutableMap<String, String?>) {

        errorInfo["level"] = "error"
        errorInfo["module"] = "conference"
        // isEnteringMeeting is 1 when joined or rejoining and 0 otherwise.
        errorInfo["isEnteringMeeting"] = if (isMeetingJoined()) "1" else "0"
    }

    private fun stopJoinRoomTimeoutTask() {
        // A second call finds the field null and does nothing.
        joinRoomTask?.let {
            if (!it.isCanceled()) {
                it.cancel()
            }
            joinRoomTask = null
        }
    }

    private fun reportLeaveRoomToMonitor(code: String, originalCode: String?, errMsg: String?) {
        AMSDKMonitor.logAction(
            "conference", "leaveRoom",
            mapOf(
                "causeCode" to code,
                "originalCode" to originalCode,
                "errMsg" to errMsg,
            )
        )
    }

    /**
     * Runs on media negotiation success. The guard makes a later negotiation while REJOINING do
     * nothing, so onMeetingJoined fires once per join; REJOINING is turned back into JOINED by
     * handleSignalingState when signaling reopens.
     */
    private fun onJoinedMeeting() {
        AMSDKLogger.debug(LOG_TAG, "onJoinedMeeting ${isMeetingJoined()}")
        if (!isMeetingJoined()) {
            AMSDKMonitor.checkAndPrintJoinProcess()
            // Turns the monitor off again after joinMeeting turned it on, right after the join
            // process is printed.
            AMSDKMonitor.enabled = false
            setMeetingStatus(AMSDKMeetingStatus.STATUS_JOINED)
            meetingCallback.onMeetingJoined()
            stopJoinRoomTimeoutTask()
            reportJoinRoomSuccessToMonitor()
        }
    }

    private fun reportJoinRoomSuccessToMonitor() {
        val currentClient = getPublisherClient()
        AMSDKLogger.debug(LOG_TAG, "reportJoinRoomSuccessToMonitor sdkVersion:$sdkVersion buildId:$buildId")
        // isMaster is sent as text, or empty when there is no publisher client.
        val paramsMap = mapOf(
            "level" to "info",
            "buildId" to buildId,
            "isMaster" to (currentClient?.isMaster()?.toString() ?: "")
        )

        AMSDKMonitor.logAction(
            "conference",
            "enterRoom",
            paramsMap
        )

    }

    private fun getDeviceType(mediaStream: AMRTCMediaStream): Int {
        // 1 for streams the member manager counts as MCU rooms, 0 otherwise; used as deviceType in
        // stream device messages.
        return if (memberManager.isMcuRoom(mediaStream.getStreamId()))
            1
        else
            0
    }

    /**
     * Reverses handleSubscribe for camera and screen streams only; other streams are left as they
     * are.
     */
    private fun handleUnSubscribe(mediaStream: AMRTCMediaStream) {

        val client = this.memberManager.getClient(mediaStream.getStreamId())
        AMSDKLogger.debug(LOG_TAG, "handleSubscribe client:${client?.getUuid()} stream")
        if (AMSDKMeetingDevice.isCameraStream(mediaStream.getStreamId())) {
            this.memberManager.removeStreamClient(mediaStream)
        } else if (AMSDKMeetingDevice.isScreenStream(mediaStream.getStreamId())) {
            this.memberManager.onScreenShareStop(mediaStream)
            val shareId = memberManager.extractUuidFromFeedId(mediaStream.getStreamId())
            reportShareInConference(shareId, false)
        }

    }

    /**
     * The stream is attached to its client before any notice. Camera streams become stream
     * clients, screen streams start a share and may log projectLoaded, and any other stream marks
     * its member's stream ready with a msgType 5 device message and tells the app.
     */
    private fun handleSubscribe(mediaStream: AMRTCMediaStream) {
        val client = this.memberManager.getClient(mediaStream.getStreamId())
        AMSDKLogger.debug(
            LOG_TAG,
            "handleSubscribe client:${client?.getUuid()} stream:${mediaStream.getStreamId()}"
        )
        client?.setMediaStream(mediaStream)

        if (AMSDKMeetingDevice.isCameraStream(mediaStream.getStreamId())) {
            this.memberManager.addStreamClient(mediaStream)
        } else if (AMSDKMeetingDevice.isScreenStream(mediaStream.getStreamId())) {
            this.memberManager.onScreenShareStart(mediaStream)
            val shareId = memberManager.extractUuidFromFeedId(mediaStream.getStreamId())
            reportShareInConference(shareId, true)
        } else {
            this.memberManager.onDeviceMessage(
                AMSDKDeviceMsg(
                    msgType = 5,
                    deviceType = getDeviceType(mediaStream),
                    uuid = mediaStream.getStreamId(),
                    streamReady = true,
                ), mediaStream
            )
            client?.let {
                meetingCallback.onStreamStatusChange(it, true)
            }

        }
    }

    private fun reportShareInConference(shareId: String, start: Boolean) {
        // A share whose id belongs to a known member is not logged here; only a share id with no
        // member behind it produces projectLoaded.
        if (memberManager.containsMember(shareId)) {
            AMSDKLogger.debug(LOG_TAG, "share with conference module not projector directly")
            return
        }
        val params = HashMap<String, String?>()
        params["level"] = "info"
        params["projectId"] = shareId
        AMSDKMonitor.logEvent("conference", "projectLoaded", params)
    }

    fun muteAudio() {
        // Clears the restore flag so a later audio focus gain does not turn the mic back on.
        needRestoreAutoAdjustAudioStatus = false
        mediaConnection?.setAudioEnable(false)
    }

    fun unmuteAudio(): Unit? {
        // Returns null when there is no media connection.
        return mediaConnection?.setAudioEnable(true)
    }

    fun changeAudioOutput(audioDevice: AMRTCAudioManager.AudioDevice?) {
        // The output change runs on the main thread; from another thread it is posted there, so it
        // completes after this method returns.
        if (AMSDKSchedulerUtils.isMainThread()) {
            mediaConnection?.changeAudioOutputDevice(audioDevice)
        } else {
            AMSDKSchedulerUtils.scheduleOnMainThread({
                mediaConnection?.changeAudioOutputDevice(audioDevice)
            })
        }
    }

    fun isSpeakerEnabled(): Boolean {
        return mediaConnection?.isSpeakerEnabled() ?: false
    }

    internal fun switchCamera(index: Int, callBack: AMRTCMediaFactory.SwitchDeviceCallBack?) {
        // Refused with index -1 when video is unsupported or camera permission is missing.
        if (!meetingConfigs.commonConfig.isSupportVideo || !AMSDKSystemUtils.hasCameraPermission(
                meetingConfigs.context
            )
        ) {
            callBack?.onDeviceSwitchCompleted(
                false,
                -1,
                "video not support for current meeting, or camera permission not granteed"
            )
            return
        }
        // The switch proceeds when no switch was pending (the flag is then set) or at least 1500
        // ms passed since the last one. Example: a switch at 0 ms sets the flag, a call at 800 ms
        // is refused, a call at 1600 ms proceeds although the flag is still set.
        // SwitchCameraCallback clears the flag on completion.
        val now = System.currentTimeMillis()
        // 相机切换中且与上次切换间隔小于1.5s时，忽略本次切换
        if (isSwitchingCamera.compareAndSet(false, true) || now - lastSwitchCameraTimeStamp >= 1500) {
            lastSwitchCameraTimeStamp = now
            mediaConnection?.changeVideoInputDevice(index, SwitchCameraCallback(this, callBack))
        } else {
            callBack?.onDeviceSwitchCompleted(
                false,
                -1,
                "camera is switching"
            )
        }

    }

    internal fun switchCamera(callBack: AMRTCMediaFactory.SwitchDeviceCallBack?) {
        // Same as switchCamera with index -1.
        switchCamera(-1, callBack)
    }

    fun isCameraOpen(): Boolean {
        return mediaConnection?.isCameraOpen() ?: false
    }

    fun getCurrentInputCameraIndex(): Int {
        // -1 when there is no media connection.
        return mediaConnection?.getCurrentVideoInputIndex() ?: -1
    }

    internal fun startPlayAudio(filePath: String) {
        mediaConnection?.startPlayAudio(filePath)
    }

    internal fun isSupportVideo(): Boolean {
        return meetingConfigs.commonConfig.isSupportVideo
    }


    internal fun setMeetingStatus(status: AMSDKMeetingStatus) {
        // The only writer of meetingStatus; InitCallBack also uses it to set ERROR.
        meetingStatus = status
    }

    /**
     * Keeps its own reference to the connection given in bind, which initMediaConnection passes
     * right after creating it; hdStreamId is read by the stats logging in realJoinMeeting.
     */
    private inner class HDVideoController {
        private var mediaConnection: AMRTCMediaConnection? = null
        private var memberManagerRef: AMSDKMemberManager? = null
        var hdStreamId: String? = null
            private set

        fun bind(connection: AMRTCMediaConnection?, memberManager: AMSDKMemberManager) {
            this.mediaConnection = connection
            memberManagerRef = memberManager
        }

        fun setHDVideo(uuid: String?, enable: Boolean) {
            // Enabling selects the given stream for HD; disabling clears the selection and passes
            // the local user's uuid to enableHDVideo instead.
            if (enable) {
                hdStreamId = uuid
                mediaConnection?.enableHDVideo(uuid)
            } else {
                hdStreamId = null
                mediaConnection?.enableHDVideo(memberManagerRef?.getCurrentUuid())
            }
        }

        fun release() {
            this@AMSDKMeetingManagerImpl.mediaConnection = null
        }
    }

    /**
     * Receives RTC connection events, local and remote stream events, bridge messages and
     * member-manager notices, and turns them into member updates, status changes and app
     * callbacks.
     */
    inner class MeetingEventHandler : AMRTCMediaConnectionEventCallback, AMRTCMediaStreamController,
        AMRTCMediaStreamEventCallback, AMSDKClientStatusChangeListener,
        OnlineUserChangeListener, AMSDKClientMessageObserver {

        private var signalingClosed: Boolean? = null
        private var iceRestarting: Boolean? = null

        /**
         * The pending delayed ReconnectTask, scheduled when signaling closes in a joined meeting
         * and cancelled when it opens again.
         */
        private var reconnectTask: AMSDKSchedulerUtils.AMSDKTask? = null

        // video
        override fun shouldDisableVideo(streamId: String?): Boolean {
            // True only when the meeting has no video support, the stream is not a main stream and
            // the member manager counts it as an MCU room; in any other case video stays enabled.
            val skip = !meetingConfigs.commonConfig.isSupportVideo &&
                    !AMSDKMeetingDevice.isMainStream(streamId) &&
                    memberManager.isMcuRoom(streamId)
            AMSDKLogger.debug(LOG_TAG, "shouldDisableVideo $streamId $skip")
            return skip
        }

        override fun onClientListChange(list: List<AMSDKMeetingClient>, event: AMSDKClientListEvent) {
            meetingCallback.onClientListChange(list, event)
        }

        override fun onChatMessage(msg: AMSDKChatMessage) {
            meetingCallback.onChatMessage(msg, getClient(msg.originMemberUUID))
        }

        override fun onMuteRequest(msg: AMSDKMuteRequest) {
            // Only requests aimed at the local publisher reach the app, and only when the sender
            // is a known client.
            if (TextUtils.equals(msg.targetMemberUUID, getPublisherClient()?.getUuid())) {
                val client = getClient(msg.originMemberUUID)
                if (client != null) {
                    meetingCallback.onReceiveAudioMute(client, msg.mute)
                }
            } else {
                AMSDKLogger.debug(
                    LOG_TAG,
                    "drop mute request, ${msg.originMemberUUID} -->${msg.targetMemberUUID}"
                )
            }
        }

        override fun onClientStatusChange(client: AMSDKMeetingClient, event: AMSDKStatusEvent) {
            meetingCallback.onClientStatusChange(client, event)
        }

        override fun onUserMsg(type: Int, message: List<AMSDKUserMsg>) {
            try {
                memberManager.dispatchMemberEvent(type, message)
                // TYPE_INIT_MEMBER carries the full member list. After it, the publisher's online
                // state is checked and a refresh runs on the main thread. Exceptions are logged
                // here instead of reaching the caller.
                if (type == AMSDKMemberManager.MemberEventType.TYPE_INIT_MEMBER) {
                    AMSDKMonitor.recordProgress("meeting.memberList")
                    checkPublisherOnline(null)

                    AMSDKSchedulerUtils.scheduleOnMainThread(MemberListRefreshTask(this))
                }
            } catch (e: Exception) {
                AMSDKLogger.error(LOG_TAG, "onUserMsg ${AMSDKUserMsg.typeName(type)} error!", e)
            }
        }

        override fun onDeviceMsg(message: AMSDKDeviceMsg, isInit: Boolean) {

            try {
                AMSDKLogger.debug(LOG_TAG, "onDeviceMsg $message")
                val currentUser = memberManager.isCurrentUser(message.uuid)
                // For a current-user message with deviceType 0, msgType 2 sets the local mic from
                // mute and msgType 3 sets local video from vmute and tells the app; an unknown
                // client in the msgType 3 case returns before the member manager sees the message.
                // All other messages go straight to the member manager.
                if (message.deviceType == 0) {
                    if (message.msgType == 2 && currentUser) {
                        mediaConnection?.setAudioEnable(!message.mute)
                    } else if (message.msgType == 3 && currentUser) {
                        val client = memberManager.getClient(message.uuid) ?: return
                        if (meetingConfigs.commonConfig.isSupportVideo) {
                            mediaConnection?.streamVideo(client.getUuid(), !message.vmute)
                        }
                        meetingCallback.onClientStatusChange(client, AMSDKStatusEvent.STATUS_VIDEO)
                    }
                    memberManager.onDeviceMessage(message, null, !isInit)
                } else {
                    memberManager.onDeviceMessage(message, null, !isInit)
                }

                // 检查并设置自己默认的静音、关闭视频状态
                if (currentUser && message.msgType == 0) {
                    // A msgType 0 message about the local user applies the configured defaults:
                    // mute without sending another device message, and camera off when
                    // isDefaultCameraOpen is false.
                    val publisher = getPublisherClient()

                    if (publisher != null) {
                        if (meetingConfigs.commonConfig.isDefaultMuteAudio) {
                            muteAudio(publisher, true, null, false)
                        }
                        if (!meetingConfigs.commonConfig.isDefaultCameraOpen) {
                            publisher.enableVideo(false, null)
                        }
                    } else {
                        AMSDKLogger.debug(LOG_TAG, "check default audio/video status failed")
                    }
                }
            } catch (e: Exception) {
                // Failures are logged as DeviceMsgWarn instead of reaching the bridge; an
                // exception without a message is sent as the text null.
                AMSDKMonitor.logEvent(
                    "conference", "DeviceMsgWarn",
                    mapOf("data" to e.localizedMessage.toString())
                )
                AMSDKLogger.error(LOG_TAG, "onDeviceMsg error!", e)
            }
        }

        override fun onRing(ringBack: Boolean) {
        }

        override fun onQuit() {
            // The bridge reports the room gone; code 102 finishes with MEETING_CANCELLED.
            dispatcherLeaveRoom("102", null, "meeting room destroyed")
        }

        override fun onBridgeConnected() {
            reportChannelStatus(false)
        }

        override fun onReconnecting() {
            reportChannelStatus(true)
        }

        private fun reportChannelStatus(connecting: Boolean) {
            // Channel changes are logged only once the meeting is joined.
            if (!isMeetingJoined()) {
                return
            }
            AMSDKMonitor.logEvent(
                "conference", "statusChannelStatus",
                mapOf("connecting" to connecting.toString())
            )
        }

        // true when the signaling channel closed, false when it opened
        private fun handleSignalingState(closed: Boolean) {
            if (!isMeetingJoined()) {
                return
            }

            signalingClosed = closed

            if (closed) {
                // A new reconnect is scheduled only when none is pending, so repeated close events
                // within the 2000 ms wait do not stack up.
                if (reconnectTask == null || reconnectTask?.isCanceled() == true) {
                    reconnectTask = AMSDKSchedulerUtils.scheduleOnMainThread(ReconnectTask(this), 2000)
                }
            } else {
                // Opening cancels a pending reconnect and sets JOINED, which also ends REJOINING,
                // unless iceRestarting is true.
                if (iceRestarting != true) {
                    reconnectTask?.cancel()
                    reconnectTask = null
                    setMeetingStatus(AMSDKMeetingStatus.STATUS_JOINED)
                }
            }
        }

        override fun onRTCConnectionEvent(eventCode: AMRTCMediaConnectionEvent) {
            AMSDKLogger.debug(LOG_TAG, "onRTCConnectionEvent $eventCode")
            when (eventCode) {
                // Connection up: a local stream is built with audio, and with video only when the
                // meeting supports video and camera permission is granted, sized by
                // MediaConfigureParamters. Its creation comes back through onMediaStreamChange,
                // where it is published.
                AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventConnected -> {
                    //连接成功之后，添加本地流
                    val options =
                        AMRTCMediaStreamOptions.Builder()
                            .audio(true).video(meetingConfigs.commonConfig.isSupportVideo && AMSDKSystemUtils.hasCameraPermission(
                                meetingConfigs.context
                            ))
                            .id(getPublisherClient()?.getUuid())
                            .vHeight(MediaConfigureParamters.getConfigVideoHeight())
                            .vWidth(MediaConfigureParamters.getConfigVideoWidth())
                            .vFps(MediaConfigureParamters.getConfigVideoFps()).local(true).build()
                    val localStream = AMRTCMediaStream(options, this)
                    localStream.initStream(mediaConnection)

                }
                // Negotiation marks the join: the publisher is added as online if needed, the
                // session id goes to the monitor, and onJoinedMeeting runs.
                AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventMediaNegotiationSuccess -> {
                    checkPublisherOnline(null)
                    mediaConnection?.getSessionId()?.let {
                        AMSDKMonitor.sessionId = it
                    }
                    onJoinedMeeting()
                }
                AMRTCMediaConnectionEvent.AMRTCMediaConnectionSignalingChannelStateClose -> {
                    handleSignalingState(true)
                }
                AMRTCMediaConnectionEvent.AMRTCMediaConnectionSignalingChannelStateOpen -> {
                    AMSDKMonitor.recordProgress("meeting.iceConnect")
                    handleSignalingState(false)
                }

                AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventDataChannelConnectedFailed -> {
                    // ICE restarts here only for non-MCU rooms in a joined meeting; a negotiation
                    // failure below restarts ICE in any status.
                    if (!isMCU() && isMeetingJoined()) {
                        mediaConnection?.connectIceRestart()
                    }
                }

                AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventMediaNegotiationFailed -> {
                    mediaConnection?.connectIceRestart()
                }
                else -> {
                }
            }
        }

        private fun checkPublisherOnline(stream: AMRTCMediaStream?) {
            // When the publisher is an AMSDKMeetingClientImpl that is not online yet, a msgType 0
            // device message is built for it with video state from isDefaultCameraOpen; deviceType
            // falls back to 0 here, not 3. Called on member list init, negotiation success and
            // local stream creation; once isOnline returns true, later calls only log.
            val publisher = getPublisherClient()
            val publisherImpl = publisher as? AMSDKMeetingClientImpl?
            if (publisherImpl != null) {
                if (!publisherImpl.isOnline()) {
                    val deviceType = publisherImpl.getUser()?.deviceList?.let {
                        if (it.isNotEmpty()) {
                            it[0].deviceType
                        } else {
                            0
                        }

                    } ?: 0
                    val isOpen = meetingConfigs.commonConfig.isDefaultCameraOpen
                    memberManager.onDeviceMessage(
                        AMSDKDeviceMsg(
                            msgType = 0,
                            deviceType = deviceType,
                            hasVideo = isOpen,
                            uuid = publisherImpl.getUuid(),
                            vmute = !isOpen,
                            streamReady = isOpen,
                            isTalking = false,
                        ), stream, false
                    )
                } else {
                    AMSDKLogger.debug(LOG_TAG, "check offline status success, publisher online")
                }
            } else {
                AMSDKLogger.warn(LOG_TAG, "check offline status failed, no publisher")
            }

        }

        override fun onMediaStreamChange(stream: AMRTCMediaStream, streamState: AMRTCMediaStreamState) {
            AMSDKLogger.debug(
                LOG_TAG,
                "onMediaStreamChange $streamState  streamId:${stream.getStreamId()}"
            )
            // Only CreateSuccess is handled: the local stream is published, the publisher is
            // checked online with that stream, and a msgType 5 message with deviceType 3 and the
            // current uuid sets stream readiness. isOpen follows isDefaultCameraOpen when the
            // stream's client is the publisher and is true otherwise.
            when (streamState) {
                AMRTCMediaStreamState.AMRTCMediaStreamStateCreateSuccess -> {
                    //视频启动成功之后，将视频流添加到连接中
                    mediaConnection?.publishStream(stream)
                    checkPublisherOnline(stream)
                    val client = memberManager.getClient(stream.getStreamId())
                    val isOpen = if (client?.isPublisher() == true)
                        meetingConfigs.commonConfig.isDefaultCameraOpen
                    else
                        true
                    memberManager.onDeviceMessage(
                        AMSDKDeviceMsg(
                            msgType = 5,
                            deviceType = 3,
                            uuid = memberManager.getCurrentUuid(),
                            vmute = !isOpen,
                            streamReady = isOpen,
                        ), stream, false
                    )
                }
                else -> {
                }
            }
        }

        override fun onCameraEvent(cameraEvent: AMRTCMediaStreamEventCallback.CameraEvent?) {
            // Only a camera error is logged; other camera events are ignored.
            when (cameraEvent) {
                AMRTCMediaStreamEventCallback.CameraEvent.CameraError -> {
                    AMSDKMonitor.logEvent(
                        "conference",
                        "OpenLocalCameraWarn",
                        null
                    )
                }
                else -> {
                }
            }
        }

        override fun onStreamEvent(eventCode: AMRTCMediaStreamEvent, mediaStream: AMRTCMediaStream) {
            when (eventCode) {
                AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamUnSubscribed -> {
                    handleUnSubscribe(mediaStream)
                }

                AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamSubscribed -> {
                    handleSubscribe(mediaStream)
                }

                AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamAdded -> {
                    // Every added remote stream is subscribed; camera and screen streams stop here
                    // and are handled in handleSubscribe once the subscribed event arrives.
                    AMSDKLogger.debug(
                        LOG_TAG,
                        "on remote stream add ${mediaStream.getStreamId()}"
                    )
                    mediaConnection?.subscribeStream(mediaStream)
                    if (!AMSDKMeetingDevice.isCameraStream(mediaStream.getStreamId())
                        &&  !AMSDKMeetingDevice.isScreenStream(mediaStream.getStreamId())
                    ) {
                        // A stream that is not camera, screen or MCU and has no known client is
                        // announced as a new inner member via onUserMsg TYPE_ADD_MEMBER, with the
                        // stream id as its uuid. This happens only when meetingConfigs.isEnabled
                        // is set. Ids containing "freeswitch" are skipped. A null id is skipped
                        // too, because the safe call yields null, which is not equal to false.
                        if (
                            memberManager.getClient(mediaStream.getStreamId()) == null
                            && meetingConfigs.isEnabled && !AMSDKMeetingDevice.isCameraStream(mediaStream.getStreamId())
                            && !AMSDKMeetingDevice.isScreenStream(mediaStream.getStreamId()) && !memberManager.isMcuRoom(
                                mediaStream.getStreamId()
                            )
                            && mediaStream.getStreamId()?.contains("freeswitch") == false
                        ) {

                            meetingCallbackHandler.onUserMsg(
                                AMSDKMemberManager.MemberEventType.TYPE_ADD_MEMBER, listOf(
                                    AMSDKUserMsg(
                                        uuid = mediaStream.getStreamId(),
                                        memberType = AMSDKMemberType.MEMBER_INNER,
                                        roomType = "normal",
                                    )
                                )
                            )
                        }
                    } else {
                        return
                    }
                }

                AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamNotReceive -> {
                    // Ignored before joining or for unknown streams. Remote clients get a msgType
                    // 5 message with streamReady false and their receive flag cleared; the app is
                    // notified for any known client, the publisher included.
                    if (!isMeetingJoined()) {
                        return
                    }
                    val client = memberManager.getClient(mediaStream.getStreamId())

                    if (client == null) {
                        return
                    }
                    if (!client.isPublisher()) {
                        memberManager.onDeviceMessage(
                            AMSDKDeviceMsg(
                                msgType = 5,
                                deviceType = getDeviceType(mediaStream),
                                uuid = mediaStream.getStreamId(),
                                streamReady = false,
                            ), mediaStream, client.isOnline()
                        )
                        client.updateReceiveRemoteStream(false)
                    }
                    meetingCallback.onStreamStatusChange(client, false)

                }

                AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamReceive -> {
                    // Mirrors the not-receive case above with streamReady and the receive flag set
                    // to true.
                    if (!isMeetingJoined()) {
                        return
                    }

                    val client = memberManager.getClient(mediaStream.getStreamId())
                    if (client == null) {
                        return
                    }
                    if (!client.isPublisher()) {
                        memberManager.onDeviceMessage(
                            AMSDKDeviceMsg(
                                msgType = 5,
                                deviceType = getDeviceType(mediaStream),
                                uuid = mediaStream.getStreamId(),
                                streamReady = true,
                            ), mediaStream, client.isOnline()
                        )
                        client.updateReceiveRemoteStream(true)

                    }
                    meetingCallback.onStreamStatusChange(client, true)
                }
                AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamRemoved -> {
                    // Playback stops and the stream is unsubscribed first. Streams without a
                    // client and ordinary clients get a msgType 1 device message; screen-share
                    // clients end the share and MCU clients drop their stream client.
                    AMSDKLogger.debug(
                        LOG_TAG,
                        "on remote stream remove ${mediaStream.getStreamId()}"
                    )
                    stopRemotePlay(mediaStream.getStreamId())
                    mediaConnection?.unsubscribeStream(mediaStream)
                    val client = memberManager.getClient(mediaStream.getStreamId())
                    if (client == null) {
                        memberManager.onDeviceMessage(
                            AMSDKDeviceMsg(
                                msgType = 1,
                                deviceType = getDeviceType(mediaStream),
                                uuid = mediaStream.getStreamId(),
                            ), mediaStream
                        )
                    } else {

                        when (client.getClientType()) {
                            AMSDKClientType.TYPE_SCREEN_SHARE -> {
                                memberManager.onScreenShareStop(mediaStream)
                            }
                            AMSDKClientType.TYPE_MCU -> {
                                memberManager.removeStreamClient(mediaStream)
                            }
                            else -> {
                                memberManager.onDeviceMessage(
                                    AMSDKDeviceMsg(
                                        msgType = 1,
                                        deviceType = getDeviceType(mediaStream),
                                        uuid = mediaStream.getStreamId(),
                                    ), mediaStream
                                )
                            }
                        }
                    }
                }

                AMRTCMediaStreamEvent.AMRTCMediaConnectionEventNetWeak -> {
                    // The stream's status text and grade are combined by resolveNetworkQuality and
                    // reach the member as a msgType 7 message.
                    val status = parseNetworkStatus(mediaStream.getNetStatus())
                    val netQuality = resolveNetworkQuality(
                        mediaStream.getNetGrade(),
                        status
                    )
                    memberManager.onDeviceMessage(
                        AMSDKDeviceMsg(
                            msgType = 7,
                            deviceType = getDeviceType(mediaStream),
                            uuid = mediaStream.getStreamId(),
                            networkQuality = netQuality,
                            netStatus = status,
                        ), mediaStream
                    )
                }

                AMRTCMediaStreamEvent.AMRTCMediaConnectionEventNetGrade -> {
                    // A grade update keeps the member's last known network status, or NORMAL when
                    // the member is unknown.
                    val member = memberManager.getClient(mediaStream.getStreamId())
                    val netQuality = gradeToQuality(mediaStream.getNetGrade())
                    memberManager.onDeviceMessage(
                        AMSDKDeviceMsg(
                            msgType = 7,
                            deviceType = getDeviceType(mediaStream),
                            uuid = mediaStream.getStreamId(),
                            networkQuality = netQuality,
                            netStatus = member?.getNetworkStatus() ?: AMSDKNetworkStatus.NORMAL,
                        ), mediaStream
                    )
                }

                else -> {
                }
            }
        }

        private fun resolveNetworkQuality(grade: Int, status: AMSDKNetworkStatus): AMSDKNetworkQuality {
            // DISCONNECT always gives GRADE_ZERO. NORMAL raises the quality to at least the
            // default; any other status caps it, turning a quality whose ordinal is at or above
            // the default's into GRADE_TWO. Example: grade 9 maps to the default quality in
            // gradeToQuality; with NORMAL it stays the default, with WEAK its ordinal equals the
            // default's, so GRADE_TWO results. Ordinals follow enum declaration order.
            return if (status == AMSDKNetworkStatus.DISCONNECT) {
                AMSDKNetworkQuality.GRADE_ZERO
            } else {
                if (AMSDKNetworkStatus.NORMAL == status) {
                    val networkQuality = gradeToQuality(grade)
                    if (networkQuality.ordinal < AMSDKMeetingClient.getDefaultNetworkQuality().ordinal) {
                        AMSDKMeetingClient.getDefaultNetworkQuality()
                    } else {
                        networkQuality
                    }
                } else {
                    val networkQuality = gradeToQuality(grade)
                    if (networkQuality.ordinal >= AMSDKMeetingClient.getDefaultNetworkQuality().ordinal) {
                        AMSDKNetworkQuality.GRADE_TWO
                    } else {
                        networkQuality
                    }
                }
            }
        }

        private fun parseNetworkStatus(status: String): AMSDKNetworkStatus {
            // Only DISCONNECTED and WEAK are recognised, matched case-sensitively; any other text
            // counts as NORMAL.
            return when (status) {
                "DISCONNECTED" -> AMSDKNetworkStatus.DISCONNECT
                "WEAK" -> AMSDKNetworkStatus.WEAK
                else -> AMSDKNetworkStatus.NORMAL
            }
        }


        private fun gradeToQuality(netGrade: Int): AMSDKNetworkQuality {
            // Grades 0 to 5 map one to one; any other value, negative ones included, gives the
            // default quality.
            return when (netGrade) {
                0 -> AMSDKNetworkQuality.GRADE_ZERO
                1 -> AMSDKNetworkQuality.GRADE_ONE
                2 -> AMSDKNetworkQuality.GRADE_TWO
                3 -> AMSDKNetworkQuality.GRADE_THREE
                4 -> AMSDKNetworkQuality.GRADE_FOUR
                5 -> AMSDKNetworkQuality.GRADE_FIVE
                else -> AMSDKMeetingClient.getDefaultNetworkQuality()
            }
        }

        // other
        override fun onData(data: String?) {
            AMSDKLogger.debug(LOG_TAG, "on data $data")
        }

        override fun onHangUp(code: Int, reason: String?) {
            // Every hangup is logged first. Before joining, any code ends with 120
            // (SIGNALING_CONNECT_FAILED). Once joined, 200 is a server hangup (103), 606 a self
            // hangup (106), 601 to 603 ICE failures, and 10001 and 10002 signaling failures (121);
            // any other code leaves the meeting running.
            AMSDKLogger.error(LOG_TAG, "onhangup $code and $reason")
            val params = HashMap<String, String?>()
            params["level"] = "info"
            params["isEnteringMeeting"] = if (isMeetingJoined()) "1" else "0"
            params["code"] = code.toString()
            params["reason"] = reason ?: ""
            AMSDKMonitor.logEvent("conference", "hangup", params)

            if (!isMeetingJoined()) {
                dispatcherLeaveRoom("120", code.toString(), reason)
                return
            }

            when (code) {
                200 ->
                    dispatcherLeaveRoom("103", code.toString(), reason)
                606 ->
                    dispatcherLeaveRoom(
                        "106",
                        code.toString(),
                        reason
                    )
                601 ->
                    dispatcherLeaveRoom(
                        "123",
                        code.toString(),
                        reason
                    )
                602 ->
                    dispatcherLeaveRoom(
                        "124",
                        code.toString(),
                        reason
                    )
                603 ->
                    dispatcherLeaveRoom(
                        "125",
                        code.toString(),
                        reason
                    )
                10001, 10002 ->
                    dispatcherLeaveRoom(
                        "121",
                        code.toString(), reason
                    )
            }
        }

        override fun onDisconnect(errorMsg: String) {
            // The disconnect is logged as a signalError only when joined; code 122 then finishes
            // with SIGNALING_ERROR when joined, or ends with MEDIA_SERVER_CONNECT_FAILED while
            // still joining.
            if (isMeetingJoined()) {

                val paramsMap = HashMap<String, String?>()
                setBaseConferenceInfoForError(paramsMap)
                paramsMap["level"] = "warn"
                paramsMap["mtype"] = "main"
                paramsMap["errMsg"] = "wss断连"
                paramsMap["errCode"] = "307"
                AMSDKMonitor.logError("conference", "signalError", paramsMap)
            }
            dispatcherLeaveRoom("122", null, errorMsg)
        }

        override fun onSignalError(errorCode: Int, errorMsg: String?) {
            AMSDKLogger.error(LOG_TAG, "onSignalError $errorCode")
            val params = HashMap<String, String?>()
            params["level"] = "error"
            params["isEnteringMeeting"] = if (isMeetingJoined()) "1" else "0"
            params["errCode"] = errorCode.toString()
            AMSDKMonitor.logEvent("conference", "signalError", params)
            // 431, 432 and 434 end with the room locked, full or missing errors and fixed
            // messages; any other code goes through 108, whose outcome depends on whether the
            // meeting is joined.
            when (errorCode) {
                431 -> {
                    dispatcherLeaveRoom(
                        "431",
                        errorCode.toString(),
                        "入会失败，会议房间被锁定"
                    )
                }
                432 -> {
                    dispatcherLeaveRoom(
                        "432",
                        errorCode.toString(), "入会失败，会议房间已满"
                    )
                }
                434 -> {
                    dispatcherLeaveRoom(
                        "434",
                        errorCode.toString(), "入会失败，会议房间不存在"
                    )
                }
                else -> {
                    dispatcherLeaveRoom("108", errorCode.toString(), errorMsg)
                }
            }
        }

        override fun onWebRtcMsg(message: Int) {
            // Only the value 2 is acted on, as a whistling-noise status change for the app; other
            // values are ignored.
            when (message) {
                2 -> {
                    meetingCallback.onWhistlingNoiseStatusChange()
                }
            }
        }

        override fun onOnlineUserChanged(size: Int) {
            // Passes the online count to the media connection; MemberListRefreshTask calls this
            // after the member list loads.
            mediaConnection?.updateOnlineUsers(size)
        }
    }

    /**
     * Hands the initializer's result to the manager: its configs replace the manager's (keeping the
     * running initializer), the client config fills clientConfigs, and the media connection is set
     * up. A missing audio permission (1122) ends as PERMISSION_NOT_GRANTED; any other failure goes
     * to callBack.
     */
    private class InitCallBack(
        private val manager: AMSDKMeetingManagerImpl,
        private val callBack: AMSDKActionCallBack
    ) : AMSDKMeetingInitializer.InitializeCallBack {
        override fun onSuccess(initConfig: IAMSDKBaseMeetingConfig, result: AMSDKMeetingInitializer.InitializeResult) {
            AMSDKLogger.debug(LOG_TAG, "initialize success ${result.meetingConfigs}")
            result.meetingConfigs.let {
                it.context = it.commonConfig.context
                // The initializer is copied over from the old configs before they are replaced, so
                // realLeaveMeeting can still reach it.
                it.meetingInitializer = manager.meetingConfigs.meetingInitializer
                manager.meetingConfigs = it
            }
            // extraParams are added on top of earlier entries; keys already present are
            // overwritten.
            result.extraParams?.let { manager.clientConfigs.putAll(it) }
            manager.initMediaConnection(result, callBack)
        }

        override fun onFailed(errCode: String, msg: String) {
            AMSDKLogger.warn(LOG_TAG, "initialize failed, code:$errCode msg:$msg")
            AMSDKMonitor.logError("conference", "initError", mapOf("errCode" to errCode, "errMsg" to msg))
            // On 1122 the joinMeeting callback is bypassed: the status goes to ERROR here and the
            // app is told directly.
            if (errCode == "1122") {
                manager.setMeetingStatus(AMSDKMeetingStatus.STATUS_ERROR)
                manager.meetingCallback.onError(AMSDKErrorCode.PERMISSION_NOT_GRANTED, msg)
            } else {
                callBack.onFailed("code:$errCode msg:$msg")
            }
        }
    }

    /**
     * Delivers one stats snapshot on the main thread. Empty stats, or stats taken while the meeting
     * is not joined, are reported as UNEXPECTED_STATUS.
     */
    private class MediaStatsCallback(
        private val manager: AMSDKMeetingManagerImpl,
        private val callback: AMSDKMediaStatusCallBack
    ) : AMRTCStatsGroupListener {
        override fun onGetStatsGroup(mediaStats: String?) {
            AMSDKSchedulerUtils.scheduleOnMainThread({
                // mediaStats and the joined status are checked on the main thread when the task
                // runs, not when the stats arrive.
                if (mediaStats.isNullOrEmpty() || !manager.isMeetingJoined()) {
                    callback.onError(AMSDKErrorCode.UNEXPECTED_STATUS, "no media stats, meeting status:${manager.getStatus()}")
                } else {
                    callback.onMediaStatus(mediaStats)
                }
            })
        }
    }

    /**
     * Clears the switching flag when the camera switch completes, then passes the result on.
     */
    private class SwitchCameraCallback(
        private val manager: AMSDKMeetingManagerImpl,
        private val callBack: AMRTCMediaFactory.SwitchDeviceCallBack?
    ) : AMRTCMediaFactory.SwitchDeviceCallBack {
        override fun onDeviceSwitchCompleted(success: Boolean, newIndex: Int, errMsg: String?) {
            // Cleared before forwarding, so a caller that switches again from inside its callback
            // is not refused as pending.
            manager.isSwitchingCamera.set(false)
            AMSDKLogger.debug(LOG_TAG, "switch camera completed $success $newIndex $errMsg")
            callBack?.onDeviceSwitchCompleted(success, newIndex, errMsg)
        }
    }

    /**
     * After the full member list arrives, tells the media connection how many users and meeting
     * rooms are online; the list itself is counted without a notice.
     */
    private inner class MemberListRefreshTask(private val handler: MeetingEventHandler) : Runnable {
        override fun run() {
            // Counts only user and meeting-room clients; screen shares, MCU streams and other
            // client types are left out.
            handler.onOnlineUserChanged(memberManager.getOnlineClients().count {
                it.getClientType() == AMSDKClientType.TYPE_USER || it.getClientType() == AMSDKClientType.TYPE_MEETING_ROOM
            })
        }
    }

    /**
     * Runs when the signaling channel stayed closed for 2 s in a joined meeting: the meeting is
     * rejoining and ICE restarts. The channel opening again sets JOINED back.
     */
    private inner class ReconnectTask(private val handler: MeetingEventHandler) : Runnable {
        override fun run() {
            // A meeting that was left, or was never joined, by the time the 2000 ms wait ends is
            // left alone.
            if (!isMeetingJoined()) {
                return
            }
            AMSDKLogger.debug(LOG_TAG, "signaling closed, restart ice")
            setMeetingStatus(AMSDKMeetingStatus.STATUS_REJOINING)
            handler.onReconnecting()
            mediaConnection?.connectIceRestart()
        }
    }
}
