/*
 * Runs HTTP-based meeting initialization as one RxJava chain and hands the outcome to an
 * InitializeCallBack on the Android main thread. The chain first builds a fresh InitializeResult
 * whose action handler does all the network calls. It then fetches ICE server candidates, picks
 * the best one, gets the meeting info that fills in the meeting configs, and optionally fetches
 * device media config. ICE and media-config failures only log warnings and let the chain go on. A
 * missing meeting info ends the chain with an error. initialize() with no arguments cancels a run
 * that is still in flight.
 */
package com.obravex.meeting.impl.initialize

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.obravex.mediasdk.connection.AMRTCIceServer
import com.obravex.mediasdk.util.AMRTCUtils
import com.obravex.meeting.api.network.AMSDKResultCallBack
import com.obravex.meeting.impl.actions.AMSDKNetworkMeetingActionHandlerImpl
import com.obravex.meeting.impl.entity.AMSDKMeetingInfo
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.status.AMSDKWebSocketMessageChannel
import com.obravex.meeting.impl.utils.AMSDKInternalMeetingConfigs
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.buildJson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Holds one initialization at a time: each call to initialize(config, callback) replaces
 * initializeResult and disposable.
 */
internal class AMSDKHttpMeetingInitializer internal constructor(): AMSDKMeetingInitializer() {
    /**
     * Set by the cancelling initialize(); both subscriber branches check it so a cancelled run
     * never reaches the callback.
     */
    private var cancelled: Boolean = false
    private var finished: Boolean = false
    /**
     * Shared across all pipeline steps; each step fills more fields of this object, and the
     * success callback returns it.
     */
    private var initializeResult: InitializeResult? = null
    /**
     * Subscription of the running chain, kept so the no-argument initialize() can dispose it.
     */
    private var disposable: Disposable? = null

    override fun initialize(config: IAMSDKBaseMeetingConfig, callback: InitializeCallBack) {
        // Only HTTP configs are supported; any other type fails at once with code 1120, and no
        // chain is started.
        if (config !is IAMSDKHTTPMeetingConfig) {
            callback.onFailed("1120", "nonsupport init method as config type is ${config::class.java} and init method is http")
            return
        }

        // The permission check runs only when enabled; if it returns false, initialization stops
        // here.
        if (config.commonConfig.isEnablePermission) {
            if (!checkAudioPermission(config.commonConfig, callback)) {
                return
            }
        }

        this.finished = false
        this.cancelled = false
        // Steps run in order because each one reads fields that an earlier step wrote into
        // initializeResult.
        disposable = Observable.just(config)
            .map {
                createInitializeResult(it)
                // The emitted value is unused; later steps read the config and initializeResult
                // directly.
                1
            }
            .flatMap {
                queryIceServerCandidates(config)
            }
            .flatMap { iceServers ->
                queryBestIceServer(config, iceServers)
            }
            .flatMap { iceResult ->
                checkAndBuildBizParams(config, iceResult)
            }
            .flatMap {
                // This runs after getMeetingInfo has set appointmentId; if the configs are missing
                // it passes 0L.
                initializeResult?.actionHandler?.updateMeetingInfo(initializeResult?.meetingConfigs?.appointmentId?:0L)
                fetchDeviceMediaConfigs(config)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                if (cancelled) {
                    return@subscribe
                }
                // The `!!` holds because the first map step always assigns initializeResult before
                // any success can be emitted.
                callback.onSuccess(config, initializeResult!!)
            }, {
                if (cancelled) {
                    return@subscribe
                }

                // InitializeException keeps its own code. Any other throwable, including a
                // null-pointer from a `!!` inside a step, is reported as 1123.
                if (it is InitializeException) {
                    callback.onFailed(it.initErrCode, it.initErrMessage?: it.localizedMessage)
                } else {
                    callback.onFailed("1123", it.message?: "init failed ${it.localizedMessage}")
                }
                AMSDKLogger.debug("AMSDKHttpInitializer", "on Failed, $it")
            } )
    }

    /**
     * Cancels the current run: it disposes the subscription and sets the flags so late emissions
     * are ignored.
     */
    override fun initialize() {
        cancelled = true
        disposable?.dispose()
        disposable = null
        finished = true
    }

    /**
     * Never fails: on a parse error, a callback failure or a missing handler it emits an empty
     * list, so later steps still run.
     */
    private fun queryIceServerCandidates(config: IAMSDKHTTPMeetingConfig): Observable<List<AMRTCIceServer>>  {
        AMSDKLogger.debug("AMSDKHttpInitializer", "queryIceServerCandidates")
        AMSDKMonitor.recordProgress("meeting.detectIceServer.getIceServerList")
        return createWrapObservable {
            // The user config sends its userId, or "" if that is null; room and other configs send
            // fixed literal ids.
            val s = when (config) {
                is AMSDKUserMeetingConfig -> config.userId?:""
                is AMSDKRoomMeetingConfig -> "-2"
                else -> "-1"
            }
            initializeResult?.actionHandler?.getIceServerList(mapOf("sdkVersion" to "1.0.0.4", "sysUserId" to s), object : AMSDKResultCallBack<String>() {
                override fun onSuccess(result: String?) {
                    // An unparsable body gives null, which orEmpty() turns into zero servers
                    // rather than an error.
                    val array = try {
                        JSON.parseArray(result)
                    } catch (e: Exception) {
                        null
                    }
                    val iceServers = ArrayList<AMRTCIceServer>()
                    AMSDKMonitor.recordProgress("meeting.detectIceServer.getIceServerList", success = true)
                    for (jsonObject in array.orEmpty()) {
                        if (jsonObject is JSONObject) {
                            val username = jsonObject.getString("username")
                            val password = jsonObject.getString("credential")
                            val url = jsonObject.getString("url")

                            // An entry is kept only when username, credential and url are all
                            // non-empty; for example, an entry without credential is dropped.
                            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(url)) {
                                iceServers.add(AMRTCIceServer(url, username, password))
                            }
                        }
                    }

                    it.onNext(iceServers)
                }

                override fun onFailed(code: String, message: String?) {
                    AMSDKMonitor.recordProgress("meeting.detectIceServer.getIceServerList", success = false)
                    AMSDKMonitor.logEvent("conference", "initWarn", mapOf("warnCode" to "1101", "warnMsg" to "code:$code, msg:$message"))
                    it.onNext(emptyList())
                }
            }) ?: run {
                AMSDKMonitor.recordProgress("meeting.detectIceServer.getIceServerList", success = false)
                AMSDKMonitor.logEvent("conference", "initWarn", mapOf("warnCode" to "1101", "warnMsg" to "message channel is null while query ice server list"))
                it.onNext(emptyList())
            }
        }
    }

    /**
     * Caller-supplied bizInfo takes priority, because the meeting-info step builds bizParams only
     * while they are still null.
     */
    private fun checkAndBuildBizParams(config: IAMSDKHTTPMeetingConfig, result: IceDetectResult?): Observable<Any>  {
        AMSDKLogger.debug("AMSDKHttpInitializer", "checkAndBuildBizParams: $result")
        if (config.bizInfo != null) {
            initializeResult?.bizParams = config.bizInfo!!
        }

        return buildBizParamsWithMeetingInfo(config, result)
    }

    /**
     * The handler is created from config.networkClient. isEnabled starts false and is not changed
     * anywhere in this class.
     */
    private fun createInitializeResult(config: IAMSDKHTTPMeetingConfig) {
        val meetingConfigs = AMSDKInternalMeetingConfigs(config.commonConfig.isUsePre).apply {
            commonConfig = config.commonConfig
            isEnabled = false
        }
        initializeResult = InitializeResult(meetingConfigs).apply {
            actionHandler = AMSDKNetworkMeetingActionHandlerImpl(config.networkClient)
        }
    }

    private fun buildBizParamsWithMeetingInfo(config: IAMSDKHTTPMeetingConfig, result: IceDetectResult?): Observable<Any> {
        AMSDKLogger.debug("AMSDKHttpInitializer", "buildBizParamsWithMeetingInfo iceResult:${JSON.toJSONString(result)}")
        // When there is no ICE result, iceServers is sent as null. Otherwise the result is
        // serialized, wrapped as the string value of "iceDetection", and serialized again, so the
        // detection data is a quoted string and not a nested object.
        val iceServerStr = if (result == null) {
            null
        } else {
            JSON.toJSONString(buildJson {
                put("iceDetection", JSON.toJSONString(result))
            })
        }

        // The request fields depend on the config subtype. For the user config, userId must be
        // non-null here, or the `!!` throws and the chain reports 1123.
        val userInfoJson = when (config) {
            is AMSDKUserMeetingConfig -> {
                mapOf(
                    "meetingId" to config.commonConfig.meetingId,
                    "meetingClientType" to "android",
                    "clientid" to "YOUR_CLIENT_ID",
                    "sysUserId" to config.userId!!,
                    "iceServers" to iceServerStr)
            }
            is AMSDKRoomMeetingConfig -> {
                mapOf(
                    "meetingId" to config.commonConfig.meetingId,
                    "meetingClientType" to "droom",
                    "sysUserId" to config.roomUuid,
                    "iceServers" to iceServerStr)
            }
            else -> {
                // The id is read from the raw config map; a missing or non-string value is sent as
                // "".
                val userId = config.commonConfig.originalConfigs["memberUuid"] as? String
                mapOf(
                    "meetingId" to config.commonConfig.meetingId,
                    "meetingClientType" to "android",
                    "clientid" to "YOUR_CLIENT_ID",
                    "outerMemberUUID" to (userId?: ""), // 外部用户ID
                    "iceServers" to iceServerStr
                )
            }
        }

        AMSDKMonitor.recordProgress("meeting.getMeetingInfo")
        return createWrapObservable {
            initializeResult?.actionHandler?.getMeetingInfo("", "", userInfoJson, object : AMSDKResultCallBack<AMSDKMeetingInfo>() {
                override fun onSuccess(result: AMSDKMeetingInfo?) {
                    AMSDKLogger.debug("AMSDKHttpInitializer", "buildBizParamsWithMeetingInfo onResult:${JSON.toJSONString(result)}")
                    // A null meeting info is fatal, unlike the ICE and media steps, and fails
                    // initialization with code 104.
                    if (result == null) {
                        AMSDKMonitor.recordProgress("meeting.getMeetingInfo", success = false)

                        it.onError(InitializeException("104", "query meeting info failed! as result is empty"))
                        return
                    }

                    AMSDKMonitor.recordProgress("meeting.getMeetingInfo", success = true)

                    // MCU mode is inferred from the id: mcuAppointmentId 0 gives false, and 57
                    // gives true.
                    val isMcu = result.mcuAppointmentId > 0
                    val selfUuid = result.memberInfo.memberUUID

                    initializeResult?.meetingConfigs?.apply {
                        this.isMcu = isMcu
                        roomId = result.roomid
                        appointmentId = result.appointmentId
                        this.uuid = selfUuid
                        meetingId = config.commonConfig.meetingId
                    }
                    // The signalling channel is bound to this member's UUID and uses the configs'
                    // HTTP client.
                    initializeResult?.messageChannel = AMSDKWebSocketMessageChannel(initializeResult?.meetingConfigs?.okHttpClient, "https://meeting.example/wss/conference/signalling", result.memberInfo.memberUUID)

                    if (initializeResult?.bizParams == null) {
                        // A new UUID is generated on each run and passed to buildJsonParams
                        // together with the meeting info.
                        initializeResult?.bizParams = buildJsonParams(isMcu, selfUuid, result, AMRTCUtils.generateUUID(), config)
                    }

                    it.onNext(1)
                }

                override fun onFailed(code: String, message: String?) {
                    AMSDKMonitor.recordProgress("meeting.getMeetingInfo", success = false)
                    // A blank server message is replaced with one built from the code, so the
                    // caller always gets some text.
                    it.onError(InitializeException("104", if (TextUtils.isEmpty(message)) {
                        "qurey meeting info failed, code:$code, msg:$message"
                    } else {
                        message!!
                    }))
                }
            }) ?: run {
                AMSDKMonitor.recordProgress("meeting.getMeetingInfo", success = false)
                it.onError(InitializeException("104", "message channel is null while query meeting info"))
            }
        }
    }

    /**
     * Optional step: every path emits 1 and none emits an error, so a missing media config never
     * fails initialization.
     */
    private fun fetchDeviceMediaConfigs(config: IAMSDKHTTPMeetingConfig) : Observable<Any> {
        var uid: String
        // Without a network client the request is skipped entirely, and sessionToken and
        // extraParams are left unset.
        if (config.networkClient != null) {
            AMSDKMonitor.recordProgress("meeting.getClientConfig")
            uid = when (config) {
                is AMSDKUserMeetingConfig -> config.userId?: ""
                is AMSDKRoomMeetingConfig -> "-2"
                else -> "-1"
            }
            return createWrapObservable {
                initializeResult?.actionHandler?.getDeviceMediaConfig(uid, object : AMSDKResultCallBack<Map<String, String>>() {
                    override fun onSuccess(result: Map<String, String>?) {
                        AMSDKMonitor.recordProgress("meeting.getClientConfig", success = true)
                        val tmpMediaConfig = result?.get("mediaSDKConfig")
                        // The raw mediaSDKConfig value is passed through applyVideoResolution with
                        // the common config before it is stored. An empty result only logs warning
                        // 1102.
                        val mediaConfig = applyVideoResolution(tmpMediaConfig, initializeResult?.meetingConfigs?.commonConfig)
                        if (TextUtils.isEmpty(mediaConfig)) {
                            AMSDKMonitor.logEvent("conference", "initWarn", mapOf("warnCode" to "1102", "warnMsg" to "get device media config empty"))
                        }

                        AMSDKLogger.debug("Initializer", "getDeviceMediaConfig $mediaConfig")
                        // sessionToken holds the processed media config string, and extraParams
                        // keeps the whole response map.
                        initializeResult?.sessionToken = mediaConfig
                        initializeResult?.extraParams = result
                        it.onNext(1)
                    }

                    override fun onFailed(code: String, message: String?) {
                        AMSDKMonitor.recordProgress("meeting.getClientConfig", success = false)
                        AMSDKMonitor.logEvent("conference", "initWarn", mapOf("warnCode" to "1102", "warnMsg" to "code:$code,msg:$message"))
                        AMSDKLogger.debug("Initializer", "get media config failed, code:$code msg:$message")
                        it.onNext(1)
                    }
                }) ?: run {
                    AMSDKMonitor.recordProgress("meeting.getClientConfig", success = false)
                    it.onNext(1)
                }
            }
        }
        return Observable.just(1)
    }

    /**
     * Declared empty, so it adds no members.
     */
    companion object

}
