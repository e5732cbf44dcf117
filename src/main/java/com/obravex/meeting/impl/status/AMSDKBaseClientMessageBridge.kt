/*
 * Connects a meeting message channel to a client message observer. It turns incoming status events
 * into user, device, chat and mute-request callbacks, and it packs meeting-control commands into
 * outgoing channel messages. Incoming data flows from onReceived, which parses the JSON and its
 * nested member and room lists, to onStatusEvent, which reports to the monitor and routes on
 * eventId to a handler that builds AMSDKUserMsg or AMSDKDeviceMsg objects for messageObserver.
 * Each outgoing command builds an AMSDKChannelMsgBody with type "meeting_control", an action name
 * and a JSON payload, and maps the channel callback to the caller's callback. Three pieces of
 * mutable state are shared: appointmentId, which most payloads carry; messageObserver, which can
 * be swapped or set to null; and the initialized flag, which makes the first user-list event a
 * full snapshot.
 */
package com.obravex.meeting.impl.status

import android.os.Build
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.obravex.meeting.api.AMSDKActionCallBack
import com.obravex.meeting.api.AMSDKChatMessage
import com.obravex.meeting.api.member.AMSDKCallType
import com.obravex.meeting.api.network.AMSDKResultCallBack
import com.obravex.meeting.impl.AMSDKMemberType
import com.obravex.meeting.impl.actions.AMSDKMeetingActionHandler
import com.obravex.meeting.impl.entity.AMSDKMeetingInfo
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.member.AMSDKDeviceMsg
import com.obravex.meeting.impl.member.AMSDKInternalMeetingClient
import com.obravex.meeting.impl.member.AMSDKUserMsg
import com.obravex.meeting.impl.utils.AMSDKInstanceHolder
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.buildJson
import java.util.Locale

/**
 * The bridge registers itself with the channel as soon as it is built, so it observes the channel
 * before connect is called. Subclasses may override logTag; all parsing, dispatch and command
 * building is done here.
 */
internal abstract class AMSDKBaseClientMessageBridge(msgChannel: AMSDKMessageChannel, appointmentId: Long,
    msgObserver: AMSDKClientMessageObserver?) : AMSDKMeetingActionHandler, AMSDKChannelObserver,
    AMSDKClientMessageBridge {
    /**
     * One channel carries both directions: incoming events arrive through the observer callbacks,
     * and commands leave through sendMessage.
     */
    val messageChannel: AMSDKMessageChannel
    /**
     * Read each time a payload is built, so commands sent after updateMeetingInfo carry the new
     * id.
     */
    var appointmentId: Long
        private set
    /**
     * Every dispatch goes through a safe call, so while this is null, incoming events are parsed
     * and reported but not delivered.
     */
    var messageObserver: AMSDKClientMessageObserver?
        private set
    /**
     * Stays false until the first eventId 22 is handled, then stays true; onUserListEvent uses it
     * to tell a snapshot from an update.
     */
    private var initialized = false

    /**
     * The ACTION_ values become the action name of a channel message, and the DATA_ values are
     * payload keys. DATA_CALL_TYPE and DATA_MSG_TYPE_KEY both map to "type".
     */
    companion object {
        const val ACTION_HANGUP = "hangup"
        const val ACTION_MUTE = "mute"
        const val ACTION_GOT_MEETING_INFO = "meetinginfo"
        const val ACTION_HANGUP_ALL = "hangupall"
        const val ACTION_VIDEO_AUDIO = "vmute"
        const val ACTION_SEND_IM_MSG_TEXT = "chat"
        const val ACTION_REQUEST_MUTE = "askmute"
        const val ACTION_GET_DEVICE_CONFIG = "getclientconfig"
        const val ACTION_GET_ICE_SERVER_LIST = "geticeserverlist"
        const val DATA_APPOINTMENT_ID = "appointmentId"
        const val DATA_MEMBER_UUID = "memberUuid"
        const val DATA_STATUS = "status"
        const val DATA_CALL_TYPE = "type"
        const val DATA_USER_ID = "userId"
        const val DATA_USER_VERSION = "version"
        const val DATA_USER_MODEL = "model"
        const val DATA_MEETING_UUID = "meetingUuid"
        const val DATA_MEETING_CLIENT_TYPE = "meetingClientType"
        const val DATA_CLIENT_VERSION = "clientVersion"
        const val DATA_ORIGIN_MEMBER_UUID = "originMemberUUID"
        const val DATA_MSG_TYPE_KEY = "type"
        const val DATA_CHAT_TEXT_KEY = "text"
        const val DATA_CHAT_CID_KEY = "identifier"
    }

    init {
        messageChannel = msgChannel
        this.appointmentId = appointmentId
        messageObserver = msgObserver
        messageChannel.addChannelObserver(this)
    }

    /**
     * Connects first and then adds this bridge as an observer again, which also covers the case
     * where disconnect removed it earlier.
     */
    override fun connect() {
        messageChannel.connect()
        messageChannel.addChannelObserver(this)
    }

    override fun updateMessageObserver(observer: AMSDKClientMessageObserver?) {
        this.messageObserver = observer
    }

    /**
     * The observer is removed before the channel is closed.
     */
    override fun disconnect() {
        AMSDKLogger.debug(logTag, "disconnect")
        messageChannel.removeChannelObserver(this)
        messageChannel.disconnect()
    }

    override fun isConnected(): Boolean {
        return messageChannel.isConnected()
    }

    override fun onReconnecting() {
        AMSDKLogger.debug(logTag, "onReconnecting")
        messageObserver?.onReconnecting()
    }

    /**
     * Parsing happens in two stages. The envelope data becomes a StatusEventBody, and memberList
     * and roomList, which are lists of JSON strings, are parsed one by one into AMSDKUserState.
     * For example, three member strings where one parses to null give two memberListItems. An
     * exception anywhere logs the message and drops the whole event.
     */
    override fun onReceived(type: String, message: AMSDKWSMessageResponse, from: String) {
        try {
            AMSDKLogger.debug(logTag, "receive raw from:$from  message:${message.data}")
            // If the data or its body parses to null, nothing is dispatched and nothing is
            // reported.
            JSON.parseObject(message.data, StatusEventBody::class.java)?.let { response ->
                response.body?.let { body ->
                    body.memberList?.let { memberList ->
                        val result: MutableList<AMSDKUserState> = ArrayList()
                        for (json in memberList) {
                            JSON.parseObject(json, AMSDKUserState::class.java)?.let { s ->
                                s.originalJsonStr = json
                                result.add(s)
                            }
                        }
                        // All later steps read the parsed items from here, not the raw string
                        // list.
                        body.memberListItems = result
                    }
                    body.roomList?.let { roomList ->
                        val result: MutableList<AMSDKUserState> = ArrayList()
                        for (json in roomList) {
                            JSON.parseObject(json, AMSDKUserState::class.java)?.let { s ->
                                s.originalJsonStr = json
                                result.add(s)
                            }
                        }
                        body.roomListItems = result
                    }
                    onStatusEvent(body, message)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AMSDKLogger.error(logTag, "Wrong format msg:${message.data}", e)
        }
    }

    /**
     * Every event is reported to the monitor before it is routed. Each eventId picks an observer
     * call and a type code; for example, eventId 7 becomes onUserMsg(4, ...) with at most one
     * entry, and eventId 1 becomes a device message with modify type 0.
     */
    private fun onStatusEvent(body: AMSDKStateResponse, src: AMSDKWSMessageResponse) {
        AMSDKLogger.debug(logTag, "onStatusEvent ${body.eventId} $body")
        reportMemberStatus(body)
        when (body.eventId) {
            25 -> {
                messageObserver?.onQuit()
            }
            // Ids 0, 7 and 10 go through dispatchNormalEvent with user-message types 5, 4 and 1.
            0 -> {
                dispatchNormalEvent(5, body)
            }
            1 -> {
                onDeviceOnlineEvent(body)
            }
            2 -> {
                onDeviceOfflineEvent(body)
            }
            3 -> {
                onDeviceEventKindTwoAlt(body)
            }
            4 -> {
                onDeviceEventKindTwo(body)
            }
            5 -> {
                onStartTalkingEvent(body)
            }
            6 -> {
                onStopTalkingEvent(body)
            }
            7 -> {
                dispatchNormalEvent(4, body)
            }
            8 -> {
                onRoomDeviceEvent(body)
            }
            9 -> {
                onCallDeviceEvent(body)
            }
            10 -> {
                dispatchNormalEvent(1, body)
            }
            // Ids 20 and 21 send every member and room entry, with user-message types 2 and 3.
            20 -> {
                messageObserver?.onUserMsg(2, buildUserMsgs(body))
            }
            21 -> {
                messageObserver?.onUserMsg(3, buildUserMsgs(body))
            }
            22 -> {
                onUserListEvent(body)
            }
            // Ids 200 and 201 parse the raw src.data again into their own event types instead of
            // using the body parsed earlier. A null result at either level makes the event end
            // quietly.
            200 -> {
                val chatMsgEvent = JSON.parseObject(src.data, AMSDKChatMsgEventBody::class.java)
                    ?: return
                val item = chatMsgEvent.body ?: return
                messageObserver?.onChatMessage(item)
            }
            201 -> {
                val muteRequestEventBody = JSON.parseObject(src.data, AMSDKMuteRequestEventBody::class.java)
                val item = muteRequestEventBody?.body ?: return
                messageObserver?.onMuteRequest(item)
            }
            else -> {
                AMSDKLogger.warn(logTag, "unhandle event id")
            }
        }
    }

    /**
     * Sends the member uuid, or "" when it is null, and the whole body serialized back to JSON,
     * under the "conference" category.
     */
    private fun reportMemberStatus(body: AMSDKStateResponse) {
        val dataMap: MutableMap<String?, String?> = HashMap()
        val uuid = body.memberUUID
        dataMap["member"] = uuid ?: ""
        val status = JSON.toJSONString(body)
        dataMap["status"] = status
        dataMap["level"] = "info"
        AMSDKMonitor.logEvent(
            "conference",
            "receiveMemberStatus",
            dataMap
        )
    }

    /**
     * On the first call, the flag is set, then come onUserMsg(0), the device lists with
     * first=true, and onUserMsg(6) last. On later calls, onUserMsg(7) is followed by the device
     * lists with first=false. Member entries are always handled before room entries.
     */
    private fun onUserListEvent(body: AMSDKStateResponse) {
        val models = buildUserMsgs(body)
        if (initialized) {
            messageObserver?.onUserMsg(7, models)
            body.memberListItems?.let { members ->
                notifyDeviceList(members, false)
            }
            body.roomListItems?.let { rooms ->
                notifyDeviceList(rooms, false)
            }
        } else {
            initialized = true
            messageObserver?.onUserMsg(0, models)
            body.memberListItems?.let { members ->
                notifyDeviceList(members, true)
            }
            body.roomListItems?.let { rooms ->
                notifyDeviceList(rooms, true)
            }
            messageObserver?.onUserMsg(6, models)
        }
    }

    /**
     * Ids 8 and 9 both produce modify type 3 with call state applied; this handler and
     * onRoomDeviceEvent have the same body.
     */
    private fun onCallDeviceEvent(body: AMSDKStateResponse) {
        val model = createDeviceMsg(3, body)
        applyCallState(body.callState, model)
        messageObserver?.onDeviceMsg(model, false)
    }

    private fun onRoomDeviceEvent(body: AMSDKStateResponse) {
        val model = createDeviceMsg(3, body)
        applyCallState(body.callState, model)
        messageObserver?.onDeviceMsg(model, false)
    }

    /**
     * When there is no observer, nothing is built or logged. The list has one entry, or none when
     * memberUUID is null.
     */
    private fun dispatchNormalEvent(eventType: Int, body: AMSDKStateResponse) {
        messageObserver?.let {
            AMSDKLogger.debug(logTag, "normal event ${AMSDKUserMsg.typeName(eventType)}")
            it.onUserMsg(eventType, buildNormalUserMsgs(body))
        }
    }

    /**
     * Talking events use modify type 4. Call state is not applied here; only isTalking is set, so
     * the other flags keep their constructor defaults.
     */
    private fun onStopTalkingEvent(body: AMSDKStateResponse) {
        val model = createDeviceMsg(4, body)
        model.isTalking = false
        messageObserver?.onDeviceMsg(model, false)
    }

    private fun onStartTalkingEvent(body: AMSDKStateResponse) {
        val model = createDeviceMsg(4, body)
        model.isTalking = true
        messageObserver?.onDeviceMsg(model, false)
    }

    /**
     * Ids 3 and 4 both produce modify type 2 with call state applied.
     */
    private fun onDeviceEventKindTwo(body: AMSDKStateResponse) {
        val model = createDeviceMsg(2, body)
        applyCallState(body.callState, model)
        messageObserver?.onDeviceMsg(model, false)
    }

    private fun onDeviceEventKindTwoAlt(body: AMSDKStateResponse) {
        val model = createDeviceMsg(2, body)
        applyCallState(body.callState, model)
        messageObserver?.onDeviceMsg(model, false)
    }

    /**
     * Id 2 maps to modify type 1, and id 1 (below) maps to 0.
     */
    private fun onDeviceOfflineEvent(body: AMSDKStateResponse) {
        val model = createDeviceMsg(1, body)
        applyCallState(body.callState, model)
        messageObserver?.onDeviceMsg(model, false)
    }

    private fun onDeviceOnlineEvent(body: AMSDKStateResponse) {
        val model = createDeviceMsg(0, body)
        applyCallState(body.callState, model)
        messageObserver?.onDeviceMsg(model, false)
    }

    /**
     * The network type comes from memberSource through parseNetworkType, and the number from
     * callNumber. The third constructor argument is always false here.
     */
    private fun createDeviceMsg(modifyType: Int, body: AMSDKStateResponse): AMSDKDeviceMsg {
        val deviceNetType = parseNetworkType(body.memberSource)
        return AMSDKDeviceMsg(
            modifyType,
            deviceNetType,
            false,
            body.callNumber,
            body.memberUUID
        )
    }

    /**
     * Each flag is true only when its field equals exactly 1. For example, talking=2 gives
     * isTalking=false. A null state leaves the message unchanged.
     */
    private fun applyCallState(state: AMSDKCallState?, msg: AMSDKDeviceMsg) {
        state?.let {
            msg.hasVideo = (1 == it.hasVideo)
            msg.isTalking = (1 == it.talking)
            msg.mute = (1 == it.mute)
            msg.vmute = (1 == it.vmute)
            msg.isOnline = it.online == 1
            msg.ringing = it.ringing == 1
        }
    }

    /**
     * Returns an empty list when memberUUID is null. ringing is true only when
     * callState.ringing equals 1.
     */
    private fun buildNormalUserMsgs(body: AMSDKStateResponse): List<AMSDKUserMsg> {
        // The member type is always MEMBER_INNER and the room type "normal"; newUUID is passed
        // through unchanged.
        val list: MutableList<AMSDKUserMsg> = ArrayList()
        val msg: AMSDKUserMsg
        val uuid = body.memberUUID
        if (uuid != null) {
            val newUUID = body.newUUID
            msg = AMSDKUserMsg(
                uuid,
                memberType = AMSDKMemberType.MEMBER_INNER,
                roomType = "normal",
                ringing = body.callState?.ringing == 1,
                newUUID = newUUID
            )
            AMSDKLogger.debug(logTag, "user msg is $msg")
            list.add(msg)
        }
        return list
    }

    /**
     * With first=true, only entries whose callState.online is 1 are sent, all with modify type 0.
     * With first=false, every entry that has a callState is sent, with type 0 if online and 1
     * otherwise; for example, online=0 gives 1. Entries without a callState are always dropped.
     * The network type is fixed at 3, the number comes from extensionPhone, and first is also
     * passed to onDeviceMsg.
     */
    private fun notifyDeviceList(deviceList: List<AMSDKUserState>?, first: Boolean) {
        deviceList?.let {
            if (it.isEmpty()) return
            for (userInfo in it) {
                if (userInfo.callState != null) {
                    val isOnline = userInfo.callState?.online == 1
                    if (isOnline || !first) {
                        val modifyType =
                            if (first) 0 else if (userInfo.callState?.online == 1) 0 else 1
                        AMSDKLogger.debug(logTag, "add device, deviceMsgType:$modifyType userInfo:$userInfo")
                        val model: AMSDKDeviceMsg = AMSDKDeviceMsg(
                            modifyType,
                            3,
                            false,
                            userInfo.extensionPhone,
                            userInfo.memberUUID
                        )
                        applyCallState(userInfo.callState, model)
                        messageObserver?.onDeviceMsg(model, first)
                        // Skips the drop log that is meant for entries that were not sent.
                        continue
                    }
                }
                AMSDKLogger.debug(logTag, "add device and  drop userInfo: $userInfo")
            }
        }
    }

    /**
     * A null or empty source gives 3. Case-insensitive matches give 1 for "FreeSWITCH" and 2 for
     * "MCU", so "mcu" also gives 2. Any other value gives 0.
     */
    private fun parseNetworkType(memberSource: String?): Int {
        if (TextUtils.isEmpty(memberSource)) {
            return 3
        } else if ("FreeSWITCH".equals(memberSource, ignoreCase = true)) {
            return 1
        } else if ("MCU".equals(memberSource, ignoreCase = true)) {
            return 2
        }
        return 0
    }

    /**
     * Member entries come first, then room entries; a null list adds nothing. This method is
     * protected, so subclasses can build the same lists.
     */
    protected fun buildUserMsgs(body: AMSDKStateResponse): MutableList<AMSDKUserMsg> {
        val list = ArrayList<AMSDKUserMsg>()
        collectUserMsgs(body.memberListItems, list)
        collectUserMsgs(body.roomListItems, list)
        return list
    }

    /**
     * Entries without memberUUID are skipped. memberType 1 maps to inner, 2 to meeting room, and 3
     * or any other value to outer. For meeting rooms, an empty roomId falls back to empId, and
     * roomType 1 becomes "mcu". For example, memberType 2 with roomId "" and empId "e1" gives
     * roomId "e1". Null phone numbers become "", ringing is always false, and the last argument is
     * null.
     */
    private fun collectUserMsgs(deviceList: List<AMSDKUserState>?, result: MutableList<AMSDKUserMsg>?) {
        if (deviceList == null || result == null) {
            return
        }
        for (userInfo in deviceList) {
            val uuid = userInfo.memberUUID
            if (uuid != null) {
                var memberType = AMSDKMemberType.MEMBER_OUTER
                var roomType = "normal"
                var roomId : String? = userInfo.roomId
                when (userInfo.memberType) {
                    1 -> memberType = AMSDKMemberType.MEMBER_INNER
                    2 -> {
                        memberType = AMSDKMemberType.MEMBER_MEETING_ROOM
                        roomId = if (TextUtils.isEmpty(roomId)) userInfo.empId else roomId
                        roomType = if (userInfo.roomType == 1) "mcu" else "normal"
                    }
                    3 -> memberType = AMSDKMemberType.MEMBER_OUTER
                    else -> {}
                }
                result.add(
                    AMSDKUserMsg(
                        uuid,
                        userInfo.displayName,
                        memberType,
                        roomType,
                        userInfo.screenCode,
                        userInfo.empId,
                        userInfo.extensionPhone ?: "",
                        userInfo.cellphone ?: "",
                        userInfo.email,
                        roomId,
                        ringing = false,
                        userInfo.deptName,
                        userInfo.deptNameSplit,
                        userInfo.userAvatarUrl,
                        userInfo.jobDesc,
                        userInfo.originalJsonStr,
                        null
                    )
                )
            }
        }
    }

    /**
     * Later commands pick up this id; commands already sent keep the old one.
     */
    override fun updateMeetingInfo(appointmentId: Long) {
        this.appointmentId = appointmentId
    }

    /**
     * Sends the "mute" action; a status of true asks for the member to be muted. On failure, the
     * code and message are joined into one string for the caller.
     */
    override fun muteAudio(uuid: String?, isMute: Boolean, callBack: AMSDKActionCallBack?) {
        val body = AMSDKChannelMsgBody(
            "meeting_control",
            ACTION_MUTE,
            buildJson {
                put(DATA_APPOINTMENT_ID, appointmentId)
                put(DATA_MEMBER_UUID, uuid)
                put(DATA_STATUS, isMute)
            })
        messageChannel.sendMessage(body, object : AMSDKMessageCallBack {
            override fun onSuccess(responseBody: String?) {
                callBack?.onSuccess()
            }

            override fun onFailed(errCode: String, errMsg: String) {
                callBack?.onFailed("code:$errCode msg:$errMsg")
            }
        })
    }

    /**
     * Builds the same payload as muteAudio but with the "askmute" action, and logs both outcomes
     * under a fixed tag.
     */
    override fun muteAudioAdvice(uuid: String?, isMute: Boolean, callBack: AMSDKActionCallBack?) {
        val body = AMSDKChannelMsgBody(
            "meeting_control",
            ACTION_REQUEST_MUTE,
            buildJson {
                put(DATA_APPOINTMENT_ID, appointmentId)
                put(DATA_MEMBER_UUID, uuid)
                put(DATA_STATUS, isMute)
            })
        messageChannel.sendMessage(body, object : AMSDKMessageCallBack {
            override fun onSuccess(responseBody: String?) {
                AMSDKLogger.debug("AMSDKWSMessage", "onSuccess $responseBody")
                callBack?.onSuccess()
            }

            override fun onFailed(errCode: String, errMsg: String) {
                AMSDKLogger.debug("AMSDKWSMessage", "onFailed $errCode  $errMsg")
                callBack?.onFailed("code:$errCode msg:$errMsg")
            }
        })
    }

    /**
     * Sends the "vmute" action with the same payload shape as muteAudio.
     */
    override fun muteVideo(uuid: String?, isMute: Boolean, callBack: AMSDKActionCallBack?) {
        val body = AMSDKChannelMsgBody(
            "meeting_control",
            ACTION_VIDEO_AUDIO,
            buildJson {
                put(DATA_APPOINTMENT_ID, appointmentId)
                put(DATA_MEMBER_UUID, uuid)
                put(DATA_STATUS, isMute)
            })
        messageChannel.sendMessage(body, object : AMSDKMessageCallBack {
            override fun onSuccess(responseBody: String?) {
                callBack?.onSuccess()
            }

            override fun onFailed(errCode: String, errMsg: String) {
                callBack?.onFailed("code:$errCode msg:$errMsg")
            }
        })
    }

    override fun hangUp(client: AMSDKInternalMeetingClient, callBack: AMSDKActionCallBack?) {
        val meetingMgr = AMSDKInstanceHolder.meetingManager
        // "ALL" is used only when the meeting manager exists and reports MCU; a null manager gives
        // "Saturn,FreeSWITCH".
        val type = if (meetingMgr?.isMCU() == true) "ALL" else "Saturn,FreeSWITCH"
        val body = AMSDKChannelMsgBody(
            "meeting_control",
            ACTION_HANGUP,
            buildJson {
                put(DATA_APPOINTMENT_ID, appointmentId)
                put(DATA_MEMBER_UUID, client.getUuid())
                put(DATA_CALL_TYPE, type)
            })
        messageChannel.sendMessage(body, object : AMSDKMessageCallBack {
            override fun onSuccess(responseBody: String?) {
                callBack?.onSuccess()
            }

            override fun onFailed(errCode: String, errMsg: String) {
                callBack?.onFailed("code:$errCode msg:$errMsg")
            }
        })
    }

    /**
     * The payload carries the user id and a fixed type of "3" instead of a member uuid.
     */
    override fun hangUpAll(owerUserId: String, callBack: AMSDKActionCallBack?) {
        val body = AMSDKChannelMsgBody(
            "meeting_control",
            ACTION_HANGUP_ALL,
            buildJson {
                put(DATA_APPOINTMENT_ID, appointmentId)
                put(DATA_USER_ID, owerUserId)
                put(DATA_CALL_TYPE, "3")
            })
        messageChannel.sendMessage(body, object : AMSDKMessageCallBack {
            override fun onSuccess(responseBody: String?) {
                callBack?.onSuccess()
            }

            override fun onFailed(errCode: String, errMsg: String) {
                callBack?.onFailed("code:$errCode msg:$errMsg")
            }
        })
    }

    /**
     * Always fails through the callback at once; nothing is sent on the channel.
     */
    override fun call(
        client: AMSDKInternalMeetingClient,
        type: AMSDKCallType,
        callBack: AMSDKActionCallBack?
    ) {
        callBack?.onFailed("call action not support now")
        AMSDKLogger.warn(logTag, "call action not support now")
    }

    /**
     * The base payload holds the meeting, the member, the client type and a fixed client version.
     * Entries in params with non-empty values are added next and can overwrite base keys with the
     * same name; null or empty values are skipped. The response string is parsed into
     * AMSDKMeetingInfo before it is passed on.
     */
    override fun getMeetingInfo(
        meetingId: String,
        memberUuid: String,
        params: Map<String, String?>?,
        callBack: AMSDKResultCallBack<AMSDKMeetingInfo>
    ) {
        val jsonObject = buildJson {
            put(DATA_MEETING_UUID, meetingId)
            put(DATA_MEMBER_UUID, memberUuid)
            put(DATA_MEETING_CLIENT_TYPE, "android")
            put(DATA_CLIENT_VERSION, "1.0.0.4")
        }
        params?.forEach {
            if (!TextUtils.isEmpty(it.value)) {
                jsonObject[it.key] = it.value
            }
        }
        val body = AMSDKChannelMsgBody(
            "meeting_control",
            ACTION_GOT_MEETING_INFO,
            jsonObject)
        messageChannel.sendMessage(body, object : AMSDKMessageCallBack {
            override fun onSuccess(responseBody: String?) {
                val info = JSON.parseObject(responseBody, AMSDKMeetingInfo::class.java)
                callBack.onSuccess(info)
            }

            override fun onFailed(errCode: String, errMsg: String) {
                callBack.onFailed(errCode, errMsg)
            }
        })
    }

    override fun getIceServerList(params: Map<String, String>?, callBack: AMSDKResultCallBack<String>) {
        val body = AMSDKChannelMsgBody(
            "meeting_control",
            ACTION_GET_ICE_SERVER_LIST,
            buildJson {
                put(DATA_CLIENT_VERSION, "1.0.0.4")
                // When params is null or has no "sysUserId", the user id sent is "-1".
                val sysUserId = params?.get("sysUserId") ?: "-1"
                put(DATA_USER_ID, sysUserId)
            })
        messageChannel.sendMessage(body, object : AMSDKMessageCallBack {
            override fun onSuccess(responseBody: String?) {
                // The raw response string is passed on without parsing.
                callBack.onSuccess(responseBody)
            }
            override fun onFailed(errCode: String, errMsg: String) {
                callBack.onFailed(errCode, errMsg)
            }
        })
    }

    override fun getDeviceMediaConfig(userId: String, callBack: AMSDKResultCallBack<Map<String, String>>?) {
        // Brand and model are lowercased with the default locale, trimmed, and have spaces and
        // hyphens replaced by underscores. For example, "Ab Cd-E" becomes "ab_cd_e", which gives
        // "android/ab_cd_e/<model>".
        val brand = Build.BRAND.lowercase(Locale.getDefault()).trim().replace(" ", "_").replace("-", "_")
        val model = Build.MODEL.lowercase(Locale.getDefault()).trim().replace(" ", "_").replace("-", "_")
        val body = AMSDKChannelMsgBody(
            "meeting_control",
            ACTION_GET_DEVICE_CONFIG,
            buildJson {
                put(DATA_USER_MODEL, "android/$brand/$model")
                put(DATA_USER_VERSION, "1.0.0.4")
                put(DATA_USER_ID, userId)
            })
        messageChannel.sendMessage(body, object : AMSDKMessageCallBack {
            override fun onSuccess(responseBody: String?) {
                // The parse target is this map's runtime class, HashMap. If parsing throws, the
                // error is ignored and the callback gets this empty map.
                var result: Map<String, String> =HashMap()
                try {
                    result = JSON.parseObject(responseBody, result.javaClass)
                }catch (e: Exception){

                }
                callBack?.onSuccess(result)
            }

            override fun onFailed(errCode: String, errMsg: String) {
                callBack?.onFailed(errCode, errMsg)
            }
        })
    }

    /**
     * The payload carries the sender uuid and the message type, text and identifier. On failure,
     * only errMsg is passed to the caller and errCode is dropped.
     */
    override fun sendMeetingMessage(
        memberUuid: String,
        msg: AMSDKChatMessage,
        callBack: AMSDKActionCallBack?
    ) {
        val body = AMSDKChannelMsgBody(
            "meeting_control",
            ACTION_SEND_IM_MSG_TEXT,
            buildJson {
                put(DATA_APPOINTMENT_ID, appointmentId)
                put(DATA_ORIGIN_MEMBER_UUID, memberUuid)
                put(DATA_MSG_TYPE_KEY, msg.type)
                put(DATA_CHAT_TEXT_KEY, msg.text)
                put(DATA_CHAT_CID_KEY, msg.identifier)
            })
        messageChannel.sendMessage(body, object : AMSDKMessageCallBack {
            override fun onSuccess(responseBody: String?) {
                callBack?.onSuccess()
            }

            override fun onFailed(errCode: String, errMsg: String) {
                callBack?.onFailed(errMsg)
            }
        })
    }

    /**
     * Forwards the transport's connected state to the observer as onBridgeConnected.
     */
    override fun onConnected() {
        AMSDKLogger.debug(logTag, "transport on connected")
        messageObserver?.onBridgeConnected()
    }

    /**
     * Logs a "ConferenceWssClosed" monitor event before passing the error text to the observer.
     */
    override fun onDisconnect(errorMsg: String) {
        AMSDKMonitor.logEvent(
            "conference",
            "ConferenceWssClosed",
            mapOf("level" to "info")
        )
        AMSDKLogger.debug(logTag, "transport on on disconnect $errorMsg")
        messageObserver?.onDisconnect(errorMsg)
    }

    /**
     * Every log call here uses this tag, except the two in muteAudioAdvice, which use a fixed tag.
     */
    open val logTag: String
        get() = "AMSDKWSMessage_Base"
}
