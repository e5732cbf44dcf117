/*
 * Carries out the meeting actions as API calls through an injected AMSDKNetworkCallClient. Each
 * action builds a parameter map, often including the appointment id stored by updateMeetingInfo,
 * and sends it through a logging wrapper. The wrapper records the API name and the JSON-encoded
 * parameters before delegating. Replies come back through adapter callbacks, which log failures
 * with AMSDKMonitor and convert them to the caller's callback type. Two actions, message sending
 * and audio-mute advice, fail at once without any request.
 */
package com.obravex.meeting.impl.actions

import android.os.Build
import com.alibaba.fastjson.JSON
import com.obravex.meeting.api.AMSDKActionCallBack
import com.obravex.meeting.api.AMSDKChatMessage
import com.obravex.meeting.api.member.AMSDKCallType
import com.obravex.meeting.api.network.AMSDKNetworkCallClient
import com.obravex.meeting.api.network.AMSDKResultCallBack
import com.obravex.meeting.impl.entity.AMSDKMeetingInfo
import com.obravex.meeting.impl.member.AMSDKInternalMeetingClient
import com.obravex.meeting.impl.utils.AMSDKInstanceHolder
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.buildJson
import java.util.Locale

internal class AMSDKNetworkMeetingActionHandlerImpl(private val networkCallClient: AMSDKNetworkCallClient?) :
    AMSDKMeetingActionHandler {

    private val tag = "AMSDKNetworkMeetingAction"
    /**
     * Null until updateMeetingInfo runs; actions read it at call time, so whatever value was set
     * last is sent.
     */
    private var appointmentId: Long? = null
    override fun updateMeetingInfo(appointmentId: Long) {
        this.appointmentId = appointmentId
    }
    // A missing client is reported to the callback; the call still goes through the logging wrapper.
    private fun wrapClient(back: AMSDKActionCallBack?): AMSDKNetworkCallClient? {
        val client = networkCallClient ?: run {
            back?.onFailed("no validate network client")
            null
        }
        return LoggingNetworkCallClient(client)
    }
    /**
     * Same as the action overload, but reports an empty error code because result callbacks take
     * both a code and a message.
     */
    private fun wrapClient(back: AMSDKResultCallBack<*>?): AMSDKNetworkCallClient? {
        val client = networkCallClient ?: run {
            back?.onFailed("", "no validate network client")
            null
        }
        return LoggingNetworkCallClient(client)
    }

    override fun muteAudio(uuid: String?, isMute: Boolean, callBack: AMSDKActionCallBack?) {
        val apiName = "/conference/api/muteMeetingMember"
        // appointmentId.toString() on a null Long yields the text "null", so before
        // updateMeetingInfo this sends "null" where hangUp and call send a null value; status is
        // "true" or "false".
        wrapClient(callBack)?.networkCall(
            apiName,
            mapOf(
                "member_uuid" to uuid,
                "appointment_id" to appointmentId.toString(),
                "status" to isMute.toString()
            ),
            ActionCallBackAdapter(apiName, callBack)
        )
    }

    /**
     * Fails immediately with a fixed message; no request is made.
     */
    override fun muteAudioAdvice(uuid: String?, isMute: Boolean, callBack: AMSDKActionCallBack?) {
        callBack?.onFailed("not support message function yet")
    }

    override fun muteVideo(uuid: String?, isMute: Boolean, callBack: AMSDKActionCallBack?) {
        val apiName = "/conference/api/vmuteMeetingMember"
        // Same parameters and null handling as muteAudio, aimed at the video-mute endpoint.
        wrapClient(callBack)?.networkCall(
            apiName,
            mapOf(
                "member_uuid" to uuid,
                "appointment_id" to appointmentId.toString(),
                "status" to isMute.toString()
            ),
            ActionCallBackAdapter(apiName, callBack)
        )
    }

    override fun hangUp(client: AMSDKInternalMeetingClient, callBack: AMSDKActionCallBack?) {
        // "ALL" is sent only when meetingManager exists and isMCU is true. A missing manager
        // counts as not MCU.
        val type = if (AMSDKInstanceHolder.meetingManager?.isMCU() == true) "ALL" else "Saturn,FreeSWITCH"
        val apiName = "/conference/api/hangUpMeetingMember"
        // member_id and member_uuid come from the client and can be null if it has no user or
        // uuid.
        wrapClient(callBack)?.networkCall(
            apiName,
            mapOf(
                "member_id" to client.getUser()?.userId,
                "appointment_id" to appointmentId?.toString(),
                "member_uuid" to client.getUuid(),
                "type" to type
            ),
            ActionCallBackAdapter(apiName, callBack)
        )
    }

    override fun hangUpAll(owerUserId: String, callBack: AMSDKActionCallBack?) {
        val apiName = "/conference/api/v2/hangUpAll"
        // These parameter names are camelCase, unlike the snake_case keys of the other endpoints.
        wrapClient(callBack)?.networkCall(
            apiName,
            mapOf(
                "appointmentId" to appointmentId?.toString(),
                "ownerId" to owerUserId,
                "type" to "3"
            ),
            ActionCallBackAdapter(apiName, callBack)
        )
    }

    override fun call(client: AMSDKInternalMeetingClient, type: AMSDKCallType, callBack: AMSDKActionCallBack?) {

        // EXTENSION_PHONE dials the extension and sends type "extension"; any other call type
        // dials the cell phone and sends "cellphone".
        val number = if (type == AMSDKCallType.EXTENSION_PHONE) {
            client.getUser()?.extensionPhone
        } else {
            client.getUser()?.cellPhone
        }
        val callType = if (type == AMSDKCallType.EXTENSION_PHONE) "extension" else "cellphone"
        val apiName = "/conference/api/callMeetingMember"
        wrapClient(callBack)?.networkCall(
            apiName,
            mapOf(
                "member_id" to client.getUser()?.userId,
                "callnumber" to number,
                "appointment_id" to appointmentId?.toString(),
                "member_uuid" to client.getUuid(),
                "type" to callType
            ),
            ActionCallBackAdapter(apiName, callBack)
        )
    }

    override fun getMeetingInfo(
        meetingId: String,
        memberUuid: String,
        params: Map<String, String?>?,
        callBack: AMSDKResultCallBack<AMSDKMeetingInfo>
    ) {
        val apiName = "/conference/api/meetingInfo"
        // Only the caller's params map is sent, and the reply goes to callBack through
        // ResultCallBackAdapter unchanged.
        wrapClient(callBack)?.networkCall(
            apiName,
            params,
            ResultCallBackAdapter(apiName, callBack)
        )
    }

    override fun getDeviceMediaConfig(
        userId: String,
        callBack: AMSDKResultCallBack<Map<String, String>>?
    ) {
        // Lowercases, trims and turns spaces and hyphens into underscores; for example, brand "Big
        // Co" and model "X-1 Pro" become the model value "android/big_co/x_1_pro".
        val brand = Build.BRAND.lowercase(Locale.getDefault()).trim().replace(" ", "_").replace("-", "_")
        val device = Build.MODEL.lowercase(Locale.getDefault()).trim().replace(" ", "_").replace("-", "_")
        val apiName = "/conference/api/getClientConfig"
        wrapClient(callBack)?.networkCall(
            apiName,
            mapOf(
                "model" to "android/$brand/$device",
                "version" to "1.0.0.4"
            ),
            object : AMSDKResultCallBack<String>() {
                override fun onSuccess(t: String?) {
                    // Starts as an empty HashMap, so its class is the parse target. If parsing
                    // throws, the caller still gets that empty map rather than a failure.
                    var results: Map<String, String>? = HashMap()
                    try {
                        results = JSON.parseObject(
                            t,
                            results!!.javaClass
                        ) as Map<String, String>?
                    } catch (e: Exception) {
                    }
                    callBack?.onSuccess(results)
                }

                // Logged like the shared adapters, then passed on with the original code and
                // message.
                override fun onFailed(errCode: String, errMessage: String?) {
                    AMSDKMonitor.logError(
                        "conference",
                        "apiError",
                        extendArgs = mapOf(
                            "errCode" to errCode,
                            "errMsg" to errMessage,
                            "url" to apiName
                        )
                    )
                    callBack?.onFailed(errCode, errMessage)
                }
            }
        )
    }

    override fun getIceServerList(params: Map<String, String>?, callBack: AMSDKResultCallBack<String>) {
        val apiName = "/conference/gbc/getIceServerList"
        // Forwards params as given; the ICE server list arrives as a raw String.
        wrapClient(callBack)?.networkCall(
            apiName,
            params,
            ResultCallBackAdapter(apiName, callBack)
        )
    }

    override fun sendMeetingMessage(memberUuid: String, msg: AMSDKChatMessage, callBack: AMSDKActionCallBack?) {
        // Fails immediately with the same fixed message as muteAudioAdvice, so no message is sent.
        callBack?.onFailed("not support message function yet")
    }

    /**
     * Every request is logged before delegation. With a null delegate, only the log entry is
     * written and the callback is never called.
     */
    private class LoggingNetworkCallClient(private val delegate: AMSDKNetworkCallClient?) : AMSDKNetworkCallClient {
        override fun <T> networkCall(
            apiName: String,
            params: Map<String, String?>?,
            callBack: AMSDKResultCallBack<T>?
        ) {
            AMSDKMonitor.logEvent(
                "conference",
                "networkCall",
                extendArgs = mapOf(
                    "level" to "info",
                    "apiName" to apiName,
                    "params" to JSON.toJSONString(params)
                )
            )
            delegate?.networkCall(apiName, params, callBack)
        }
    }

    /**
     * Turns a result reply into the simpler action callback: any success payload is dropped, and a
     * failure is logged with the API name before being reported.
     */
    private class ActionCallBackAdapter(private val api: String, private val delegate: AMSDKActionCallBack?) :
        AMSDKResultCallBack<Any>() {
        override fun onSuccess(t: Any?) {
            delegate?.onSuccess()
        }

        override fun onFailed(errCode: String, errMessage: String?) {
            AMSDKMonitor.logError(
                "conference",
                "apiError",
                extendArgs = mapOf(
                    "errCode" to errCode,
                    "errMsg" to errMessage,
                    "url" to api
                )
            )
            // Packs errCode and errMessage under the keys code and msg and passes them on as one
            // JSON string, because AMSDKActionCallBack.onFailed takes a single message.
            delegate?.onFailed(buildJson {
                put2("code", errCode)
                put2("msg", errMessage)
            }.toJSONString())
        }
    }


    /**
     * Passes success values through unchanged and logs each failure with the API name before
     * forwarding the same code and message.
     */
    private class ResultCallBackAdapter<T>(private val api: String, private val delegate: AMSDKResultCallBack<T>?) :
        AMSDKResultCallBack<T>() {
        override fun onSuccess(t: T?) {
            delegate?.onSuccess(t)
        }

        override fun onFailed(errCode: String, errMessage: String?) {
            AMSDKMonitor.logError(
                "conference",
                "apiError",
                extendArgs = mapOf(
                    "errCode" to errCode,
                    "errMsg" to errMessage,
                    "url" to api
                )
            )
            delegate?.onFailed(errCode, errMessage)
        }
    }


}
