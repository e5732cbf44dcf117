/*
 * Runs meeting initialization over a websocket message channel. initialize checks the config,
 * optionally checks audio permission, then opens a channel with this object as its observer. When
 * onConnected fires, an RxJava chain registers on the channel, starts heartbeats, fetches ICE
 * server candidates, probes for the best one, queries meeting details and fetches device media
 * settings, filling one shared InitializeResult as it goes. The outcome is delivered on the main
 * thread through InitCallbackDelegate, which drops callbacks once the no-argument initialize has
 * cancelled the run. onDisconnect disposes the chain and reports failure.
 */
package com.obravex.meeting.impl.initialize

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.obravex.mediasdk.connection.AMRTCIceServer
import com.obravex.meeting.api.network.AMSDKResultCallBack
import com.obravex.meeting.impl.entity.AMSDKMeetingInfo
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.loggor.InternalDefaultLoggerPrinter
import com.obravex.meeting.impl.status.AMSDKChannelMsgBody
import com.obravex.meeting.impl.status.AMSDKChannelObserver
import com.obravex.meeting.impl.status.AMSDKEcologyClientMessageBridgeImpl
import com.obravex.meeting.impl.status.AMSDKMessageCallBack
import com.obravex.meeting.impl.status.AMSDKMessageChannel
import com.obravex.meeting.impl.status.AMSDKWSMessageResponse
import com.obravex.meeting.impl.status.AMSDKWebSocketMessageChannel
import com.obravex.meeting.impl.utils.AMSDKInternalMeetingConfigs
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.buildJson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function

/**
 * websocket初始化流程实现
 */
internal class AMSDKWebSocketMeetingInitializer : AMSDKChannelObserver, AMSDKMeetingInitializer() {

    /**
     * Reset to false by prepareInit and set to true by the no-argument initialize; connectChannel,
     * onConnected and the chain's error handler read it so that a cancelled run starts nothing
     * more and reports nothing.
     */
    private var cancelled: Boolean = false
    /**
     * Set by InitCallbackDelegate as soon as any outcome is reported; cancellation disconnects the
     * channel only while it is still false.
     */
    private var initSucceeded: Boolean = false
    /**
     * initCallback, initialResult and meetingConfig are assigned in prepareInit and userToken in
     * connectChannel; the channel observer is attached only after both, so the observer callbacks
     * can read them.
     */
    private lateinit var initCallback: InitCallbackDelegate
    private lateinit var initialResult: InitializeResult
    private lateinit var meetingConfig: IAMSDKWSMeetingConfig
    /**
     * Holds the meeting token from connectChannel; it goes into the register message, the message
     * bridge and buildJsonParams.
     */
    private lateinit var userToken: String
    /**
     * Subscription of the chain built in onConnected, kept so onDisconnect and cancellation can
     * dispose it.
     */
    private var initDisposable: Disposable? = null

    private val logTag = "AMSDKWebSocketInitializer"

    /**
     * Only logs; no init step reads messages arriving here, since each step gets its reply through
     * the callback it passes in.
     */
    override fun onReceived(type: String, message: AMSDKWSMessageResponse, from: String) {
        AMSDKLogger.debug(logTag, "onReceived type:$type content:${message.data} from:$from")
    }

    override fun onReconnecting() {
        AMSDKLogger.debug(logTag, "onReconnecting")
    }

    override fun onConnected() {
        AMSDKLogger.debug(logTag, "onConnected")
        // A connect that arrives after cancellation starts no chain.
        if (cancelled) {
            return
        }
        val messageChannel = initialResult.messageChannel
        if (messageChannel == null) {
            initCallback.onFailed("122", "message channel is null while start register")
        } else {
            // Every later step calls the server through actionHandler, so the bridge must exist
            // before the chain subscribes; the steps treat a null handler as a failed call.
            initialResult.actionHandler =
                    AMSDKEcologyClientMessageBridgeImpl(
                        initialResult.messageChannel!!,
                        0L,
                        null,
                        userToken
                    )
            // Each flatMap waits for the single item the previous step emits, and an error from
            // any step skips the rest and goes to the error handler. The ICE and device media
            // steps always emit, even on failure, so only register and meeting info can end the
            // run; for example, a failed ICE list call emits an empty list and queryBestIceServer
            // still runs with it.
            initDisposable = Observable.just(messageChannel)
                    // 通道注册
                    .flatMap { this.sendRegisterMsg(it) }
                    .map(HeartBeatStarter(messageChannel))
                    // 查询iceServer候选
                    .flatMap { queryIceServerCandidates(meetingConfig) }
                    // 探测ice服务器
                    .flatMap { queryBestIceServer(meetingConfig, it) }
                    // 查询会议详情
                    .flatMap { this.queryMeetingInfo(meetingConfig, it) }
                    .flatMap {
                        // appointmentId was written by queryMeetingInfo one step earlier; a null
                        // value is passed as 0.
                        initialResult.actionHandler?.updateMeetingInfo(
                                initialResult.meetingConfigs.appointmentId ?: 0L
                        )
                        fetchDeviceMediaConfigs(meetingConfig.userId)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // 初始化流程结束
                        initialResult.messageChannel?.removeChannelObserver(this)

                        // 回调无论如何都要抛主线程
                        initCallback.onSuccess(meetingConfig, initialResult)
                    }, {
                        // After cancellation the error is dropped and the disconnect is left to
                        // the no-argument initialize.
                        if (cancelled) {
                            return@subscribe
                        }
                        // InitializeException carries the code of the step that failed (126 from
                        // register, 104 from meeting info); any other error is reported as 1123,
                        // with its message or a text built from the localized message.
                        if (it is InitializeException) {
                            initCallback.onFailed(
                                    it.initErrCode,
                                    it.initErrMessage ?: it.localizedMessage
                            )
                        } else {
                            val errMsg = it.message ?: "init failed ${it.localizedMessage}"
                            initCallback.onFailed("1123", errMsg)
                        }
                        AMSDKLogger.debug(logTag, "on init Failed, ${it.message}")
                        // Only a failed run disconnects here; on success the channel stays open in
                        // initialResult and just loses this observer.
                        initialResult.messageChannel?.disconnect(false)
                    })
        }
    }

    /**
     * Emits 1 once the server accepts the register message; a rejection becomes
     * InitializeException 126 carrying the server's code and message.
     */
    private fun sendRegisterMsg(it: AMSDKMessageChannel): Observable<Any> {
        return createWrapObservable { emitter ->
            it.sendMessage(
                    AMSDKChannelMsgBody(
                            topic = "wsmessage",
                            msgType = "register",
                            content = buildJson {
                                // The token is always sent; only when userId is "-1" are userId
                                // -1, the meeting id and the user name (empty if null) added.
                                put("token", userToken)
                                // 构造扩展参数
                                if ("-1" == meetingConfig.userId) {
                                    put("userId", -1)
                                    put("meetingUUID", meetingConfig.commonConfig.meetingId)
                                    put("userName", meetingConfig.userName ?: "")
                                }
                            }
                    ),
                    object : AMSDKMessageCallBack {
                        override fun onSuccess(responseBody: String?) {
                            // Parse errors are caught inside applySlsInfo and a missing value only
                            // logs warning 1104, so a successful register still emits.
                            applySlsInfo(responseBody)

                            emitter.onNext(1)
                        }

                        override fun onFailed(errCode: String, errMsg: String) {
                            emitter.onError(
                                    InitializeException(
                                            "126",
                                            "register message channel failed, code:$errCode, msg:$errMsg"
                                    )
                            )
                        }
                    }
            )
        }
    }

    /**
     * Warning 1104 is logged in four cases: a null body, no readable "slsInfo" key, a printer that is not
     * InternalDefaultLoggerPrinter, or updateSlsInfo returning false.
     */
    private fun applySlsInfo(responseBody: String?) {
        if (responseBody != null) {
            // Unparsable text becomes null and takes the same warning path as a body without the
            // key.
            val jsonObject = try {
                JSON.parseObject(responseBody)
            } catch (e: Exception) {
                null
            }
            val slsInfo = jsonObject?.getString("slsInfo")
            if (slsInfo != null) {
                val meetingLogger = meetingConfig.commonConfig.loggerPrinter
               if (meetingLogger is InternalDefaultLoggerPrinter) {
                   val result = meetingLogger.updateSlsInfo(slsInfo)
                   if (!result) {
                       // The warning message carries the raw response body in every one of the
                       // four cases.
                       AMSDKMonitor.logEvent(
                               "conference", "initWarn", mapOf(
                               "warnCode" to "1104",
                               "warnMsg" to "get sls token info failed, $responseBody"
                       )
                       )
                   }
               } else {
                   AMSDKMonitor.logEvent(
                           "conference", "initWarn", mapOf(
                           "warnCode" to "1104",
                           "warnMsg" to "get sls token info failed, $responseBody"
                   )
                   )
               }
            } else {
                AMSDKMonitor.logEvent(
                        "conference", "initWarn", mapOf(
                        "warnCode" to "1104",
                        "warnMsg" to "get sls token info failed, $responseBody"
                )
                )
            }
        } else {
            AMSDKMonitor.logEvent(
                    "conference", "initWarn", mapOf(
                    "warnCode" to "1104",
                    "warnMsg" to "get sls token info failed, $responseBody"
            )
            )
        }

    }


    /**
     * Disposing stops whichever step is pending; the failure goes through the delegate with code
     * 122, so it is silent once the run has been cancelled.
     */
    override fun onDisconnect(errorMsg: String) {
        AMSDKLogger.debug(logTag, "onDisconnect msg:$errorMsg")
        initDisposable?.dispose()
        initCallback.onFailed("122", errorMsg)
    }

    /**
     * 查询iceServer候选
     */
    private fun queryIceServerCandidates(it: IAMSDKWSMeetingConfig): Observable<List<AMRTCIceServer>> {
        // Emits a list in every case, empty when the call fails, the reply can't be read or
        // actionHandler is null, so ICE probing always runs.
        return createWrapObservable { emitter ->
            AMSDKMonitor.recordProgress("meeting.detectIceServer.getIceServerList")
            initialResult.actionHandler?.getIceServerList(
                    mapOf(
                            "sdkVersion" to "1.0.0.4",
                            "sysUserId" to it.userId
                    ),
                    object : AMSDKResultCallBack<String>() {
                        override fun onSuccess(content: String?) {
                            val jsonArray = try {
                                // The list is read as the text of the iceServerList field and
                                // parsed again as an array; an exception at either parse leaves
                                // jsonArray null.
                                JSON.parseArray(JSON.parseObject(content)?.getString("iceServerList"))
                            } catch (e: Exception) {
                                null
                            }
                            // Warning 1101 is logged and the step is recorded as failed, but the
                            // chain carries on with no candidates.
                            if (jsonArray == null) {
                                val warn = "get ice server list parse empty:$content"
                                AMSDKMonitor.logEvent(
                                        "conference", "initWarn", mapOf(
                                        "warnCode" to "1101", "warnMsg" to warn
                                )
                                )
                                AMSDKMonitor.recordProgress(
                                        "meeting.detectIceServer.getIceServerList",
                                        success = false
                                )
                                emitter.onNext(emptyList())
                            } else {
                                AMSDKMonitor.recordProgress("meeting.detectIceServer.getIceServerList", success = true)
                                val result = ArrayList<AMRTCIceServer>()
                                // Entries that are not objects, or lack any of username,
                                // credential or url, are skipped without a warning; with two
                                // entries where one has no credential, the result holds one
                                // server.
                                for (it in jsonArray) {
                                    if (it is JSONObject) {
                                        val username = it.getString("username")
                                        val credential = it.getString("credential")
                                        val url = it.getString("url")

                                        if (!TextUtils.isEmpty(username) &&
                                                !TextUtils.isEmpty(credential) &&
                                                !TextUtils.isEmpty(url)
                                        ) {
                                            result.add(
                                                    AMRTCIceServer(
                                                            url,
                                                            username,
                                                            credential
                                                    )
                                            )
                                        }
                                    }
                                }

                                emitter.onNext(result)
                            }
                        }

                        override fun onFailed(errCode: String, errMsg: String?) {
                            AMSDKMonitor.recordProgress("meeting.detectIceServer.getIceServerList", success = false)
                            AMSDKMonitor.logEvent(
                                    "conference", "initWarn", mapOf(
                                    "warnCode" to "1101", "warnMsg" to "code:$errCode, msg:$errMsg"
                            )
                            )
                            // A failed call also yields an empty list rather than an error.
                            emitter.onNext(emptyList())
                        }
                    }
            ) ?: run {
                // Reached when actionHandler is null, since the safe call then returns null.
                AMSDKMonitor.recordProgress("meeting.detectIceServer.getIceServerList", success = false)
                AMSDKMonitor.logEvent(
                        "conference", "initWarn", mapOf(
                        "warnCode" to "1101",
                        "warnMsg" to "message channel is null while query ice server list"
                )
                )
                emitter.onNext(emptyList())
            }
        }
    }

    /**
     * 查询会议详情
     */
    private fun queryMeetingInfo(
            it: IAMSDKWSMeetingConfig,
            iceResult: IceDetectResult?
    ): Observable<Any> {
        // iceResult may be null when probing found nothing; then the iceServers parameter is sent
        // as null.
        AMSDKLogger.debug(
                logTag,
                "buildBizParamsWithMeetingInfo iceResult:$iceResult ${JSON.toJSONString(iceResult)}"
        )
        AMSDKMonitor.recordProgress("meeting.getMeetingInfo")
        // The ICE result is encoded twice: serialized to a string, put under iceDetection, and the
        // wrapping object serialized again.
        return createWrapObservable { emitter ->
            val iceInfo: String? = if (iceResult == null) {
                null
            } else JSON.toJSONString(buildJson {
                put(
                        "iceDetection", JSON.toJSONString(iceResult)
                )
            })

            // 映射query数据
            val param = if (TextUtils.equals(it.userId, "-1")) {
                // A "-1" user also sends memberUuid and userName as the outer member fields, in
                // line with the extra fields of the register message.
                mapOf(
                        "iceServers" to iceInfo,
                        "userId" to it.userId,
                        "outerMemberUUID" to it.memberUuid,
                        "outerAliasName" to it.userName
                )
            } else {
                mapOf(
                        "iceServers" to iceInfo,
                        "userId" to it.userId
                )
            }

            initialResult.actionHandler?.getMeetingInfo(
                    meetingConfig.commonConfig.meetingId,
                    meetingConfig.memberUuid, param, object : AMSDKResultCallBack<AMSDKMeetingInfo?>() {
                override fun onSuccess(meetingInfo: AMSDKMeetingInfo?) {
                    // Unlike the ICE and media steps, missing meeting info ends the run with code
                    // 104.
                    if (meetingInfo == null) {
                        emitter.onError(InitializeException("104", "get empty meeting info"))
                        AMSDKMonitor.recordProgress("meeting.getMeetingInfo", success = false)
                    } else {
                        AMSDKMonitor.recordProgress("meeting.getMeetingInfo", success = true)
                        // isMcu is true only for a positive mcuAppointmentId; 0 gives false.
                        val mcu = meetingInfo.mcuAppointmentId > 0
                        val uuid = meetingInfo.memberInfo.memberUUID
                        initialResult.meetingConfigs.isMcu = mcu
                        initialResult.meetingConfigs.roomId = meetingInfo.roomid
                        initialResult.meetingConfigs.appointmentId = meetingInfo.appointmentId
                        initialResult.meetingConfigs.uuid = uuid
                        initialResult.meetingConfigs.meetingId = meetingConfig.commonConfig.meetingId
                        initialResult.meetingConfigs.masterId = meetingInfo.masterUserId
                        initialResult.meetingConfigs.masterUUID = meetingInfo.masterMemberUUID
                        // 保存参数
                        initialResult.bizParams = buildJsonParams(
                            mcu,
                                uuid,
                                meetingInfo,
                                null,
                                it,
                            userToken
                        )

                        // 设置无SessionToken
                        initialResult.sessionToken = null

                        // sessionToken was cleared just above; fetchDeviceMediaConfigs sets it
                        // afterwards.
                        emitter.onNext(1)
                    }
                }

                override fun onFailed(errCode: String, errMsg: String?) {
                    AMSDKMonitor.recordProgress("meeting.getMeetingInfo", success = false)
                    // The server message is used when present; when it is null the text reads
                    // "code:<errCode>, msg:null".
                    emitter.onError(InitializeException("104", errMsg ?: "code:$errCode, msg:$errMsg"))
                }
            }) ?: run {
                AMSDKMonitor.recordProgress("meeting.getMeetingInfo", success = false)
                emitter.onError(
                        InitializeException(
                                "104",
                                "message channel is null while query meeting info"
                        )
                )
            }
        }
    }

    /**
     * Emits 1 on every path, so a failure here only logs warning 1102 and the run still succeeds.
     */
    private fun fetchDeviceMediaConfigs(userId: String): Observable<Any> {
        AMSDKMonitor.recordProgress("meeting.getClientConfig")
        return createWrapObservable { emitter ->
            initialResult.actionHandler?.getDeviceMediaConfig(
                userId,
                object : AMSDKResultCallBack<Map<String, String>?>() {
                    override fun onSuccess(dataMap: Map<String, String>?) {
                        // The value returned by applyVideoResolution for the mediaSDKConfig entry
                        // becomes the session token; a null map passes null.
                        val sessionToken = applyVideoResolution(dataMap?.get("mediaSDKConfig"), initialResult.meetingConfigs.commonConfig)



                        // An empty token counts as a failed step for progress and logs 1102 with
                        // the raw map, yet the chain continues.
                        if (TextUtils.isEmpty(sessionToken)) {
                            AMSDKMonitor.recordProgress("meeting.getClientConfig", success = false)
                            AMSDKMonitor.logEvent(
                                    "conference", "initWarn", mapOf(
                                    "warnCode" to "1102",
                                    "original" to JSON.toJSONString(dataMap),
                                    "warnMsg" to "get device media config empty"
                            )
                            )
                        } else {
                            AMSDKMonitor.recordProgress("meeting.getClientConfig", success = true)
                        }
                        AMSDKLogger.debug("Initializer", "getDeviceMediaConfig $sessionToken")
                        // Stored even when empty, so a caller can find an empty session token in a
                        // successful result.
                        initialResult.sessionToken = sessionToken
                        // 保存其他数据
                        initialResult.extraParams = dataMap

                        emitter.onNext(1)
                    }

                    // A failed call still emits 1 so the run goes on.
                    override fun onFailed(errCode: String, errMsg: String?) {
                        AMSDKMonitor.recordProgress("meeting.getClientConfig", success = false)
                        AMSDKMonitor.logEvent(
                                "conference", "initWarn", mapOf(
                                "warnCode" to "1102",
                                "warnMsg" to "errCode:$errCode, errMsg:$errMsg"
                        )
                        )
                        // device media失败，不影响主流程
                        emitter.onNext(1)
                    }
                }
            ) ?: run {
                // Reached when actionHandler is null.
                AMSDKMonitor.recordProgress("meeting.getClientConfig", success = false)
                AMSDKMonitor.logEvent(
                        "conference", "initWarn", mapOf(
                        "warnCode" to "1102",
                        "warnMsg" to "message channel is null while query device media configs"
                )
                )
                // device media失败，不影响主流程
                emitter.onNext(1)
            }
        }
    }

    /**
     * Starts a run: a config that is not IAMSDKWSMeetingConfig fails at once with 1120, otherwise
     * the channel is opened and the rest happens in onConnected.
     */
    override fun initialize(
        config: IAMSDKBaseMeetingConfig,
        callback: InitializeCallBack
    ) {
        if (config !is IAMSDKWSMeetingConfig) {
            callback.onFailed("1120", "nonsupport init method")
            return
        }
        if (prepareInit(config, callback)) {
            // A false result from checkAudioPermission stops the run before any channel is opened.
            if (config.commonConfig.isEnablePermission) {
                if (!checkAudioPermission(
                        config.commonConfig,
                        callback
                    )
                ) return
            }
            // meetingConfig is the config just stored by prepareInit.
            connectChannel(
                    meetingConfig.meetingToken,
                    meetingConfig.meetingDomain
            )
        }
    }

    /**
     * securityTransPort chooses https over http for the channel URL built from the domain.
     */
    private fun connectChannel(token: String, domain: String) {

        if (cancelled) {
            return
        }
        val url = if (meetingConfig.commonConfig.securityTransPort) {
            "https://$domain/aliyunmeeting/websocket/channelwithauth"
        } else {
            "http://$domain/aliyunmeeting/websocket/channelwithauth"
        }
        val channel = AMSDKWebSocketMessageChannel(
                okHttpClient = initialResult.meetingConfigs.okHttpClient,
                serverUrl = url,
                selfMemberUuid = meetingConfig.memberUuid,
                meetingToken = token
        )
        // userToken must be set before connect, because onConnected and sendRegisterMsg read it.
        userToken = token
        initialResult.meetingConfigs.apply {
            // masterName is filled with the token at this point; nothing later in this class
            // writes masterName.
            masterName = userToken
        }
        initialResult.messageChannel = channel
        // The observer is added before connect so that onConnected can't be missed.
        channel.addChannelObserver(this)
        channel.connect()
    }

    /**
     * Cancels a run: cancelled is set first so callbacks fired while disposing are ignored, the
     * delegate is cleared so nothing reaches the caller, and the channel is disconnected only if
     * no outcome was reported yet.
     */
    override fun initialize() {
        cancelled = true
        initDisposable?.dispose()
        initCallback.clearDelegate()
        if (!initSucceeded) {
            initialResult.messageChannel?.disconnect(false)
        }
        initialResult.messageChannel = null
    }

    private fun prepareInit(
            it: IAMSDKWSMeetingConfig,
            back: InitializeCallBack
    ): Boolean {
        // Flags are reset and a fresh InitializeResult is built for each run, so one initializer
        // can run again after a cancel.
        cancelled = false
        initSucceeded = false
        initCallback = InitCallbackDelegate(back)
        val configs = AMSDKInternalMeetingConfigs()
        configs.commonConfig = it.commonConfig
        configs.isEnabled = true
        initialResult = InitializeResult(configs)
        meetingConfig = it

        if (cancelled) {
            return false
        }
        // An empty token or domain fails with 1120 before any channel exists.
        if (TextUtils.isEmpty(meetingConfig.meetingToken) ||
                TextUtils.isEmpty(meetingConfig.meetingDomain)
        ) {
            initCallback.onFailed("1120", "meetingToken or meetingDomain should not be empty")
            return false
        }
        return true
    }


    /**
     * Stands between the chain and the caller's callback: it records that an outcome was reported
     * and stops forwarding once the run is cancelled or the delegate cleared.
     */
    private inner class InitCallbackDelegate(private var delegate: InitializeCallBack?) : InitializeCallBack {
        override fun onSuccess(
                initConfig: IAMSDKBaseMeetingConfig,
                result: InitializeResult
        ) {
            // The flag is set before the cancel check, so cancelling later won't disconnect a
            // channel whose outcome was already reported.
            initSucceeded = true
            if (cancelled) {
                return
            }
            delegate?.onSuccess(initConfig, result)
        }

        override fun onFailed(errCode: String, msg: String) {
            initSucceeded = true
            if (cancelled) {
                return
            }
            delegate?.onFailed(errCode, msg)
        }

        fun clearDelegate() {
            delegate = null
        }
    }

    /**
     * Used as a map step right after registration, so heartbeats start only once the server
     * accepts the register message; the value it passes on is ignored by the next flatMap.
     */
    private class HeartBeatStarter(private val channel: AMSDKMessageChannel) : Function<Any, Any> {
        override fun apply(t: Any) {
            channel.startHeatBeat()
        }
    }
}
