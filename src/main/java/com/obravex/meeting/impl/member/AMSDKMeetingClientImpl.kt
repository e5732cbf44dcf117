/*
 * Holds one meeting participant's state: a user with its device list, an MCU feed or a screen
 * share, plus its media stream, attached canvas and network state. Per-device messages arrive
 * through updateDeviceState, which edits the user's device list; the online, audio, video, talking
 * and stream-ready queries are then derived from that list, or from the media stream alone for MCU
 * and screen-share clients. Actions such as mute, call and hangup are forwarded to the manager
 * found by managerHashCode, with callbacks wrapped for the main thread. setMediaStream and
 * addRenderView share renderCanvas and renderViewAttached, so either call order ends with the
 * stream playing in the canvas.
 */
package com.obravex.meeting.impl.member

import android.text.TextUtils
import com.obravex.mediasdk.stream.AMRTCMediaStream
import com.obravex.meeting.api.AMSDKActionCallBack
import com.obravex.meeting.api.AMSDKNetworkQuality
import com.obravex.meeting.api.AMSDKNetworkStatus
import com.obravex.meeting.api.member.AMSDKCallType
import com.obravex.meeting.api.member.AMSDKClientType
import com.obravex.meeting.api.member.AMSDKMeetingClient
import com.obravex.meeting.api.render.AMSDKVideoCanvas
import com.obravex.meeting.impl.AMSDKMemberType
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.utils.AMSDKActionMainThreadCallBack
import com.obravex.meeting.impl.utils.AMSDKInstanceHolder
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.AMSDKSchedulerUtils

/**
 * 会议成员管理类
 */
internal class AMSDKMeetingClientImpl private constructor(
    private val managerHashCode: Int,
    private var user: AMSDKUser?,
    private val publisher: Boolean,
    private val mcuFeed: Boolean,
    private var screenShare: Boolean
) : AMSDKInternalMeetingClient {

    /**
     * Set through setIsRing; device-removal messages and kickFromConference also clear it.
     */
    private var ringing: Boolean = false

    private var mediaStream: AMRTCMediaStream? = null

    private var mainSpeaker: Boolean = false

    private var extraData: Any? = null

    private var master: Boolean = false

    /**
     * Stays 0 while the client has no devices; addDevice sets it when the list holds exactly one
     * device, and removeDevice resets it once the list is empty.
     */
    private var joinTime: Long = 0L
    /**
     * Time of the last corrective muteVideo sent by updateVideoMute, which allows at most one such
     * sync every 5000 ms.
     */
    private var lastVmuteSyncTime: Long = 0L

    //  receiveRemoteStream=false 时,所有成员的视频流都不应该拉取
    private var receiveRemoteStream = true

    /**
     * The same Boolean fills publisher, so the own client is the publisher; MCU and screen-share
     * flags start false.
     */
    constructor(managerHashCode: Int, user: AMSDKUser?, isSelf: Boolean) : this(
        managerHashCode,
        user,
        isSelf,
        false,
        false
    ) {
        // Secondary constructor bodies run after every property initializer, so this value
        // survives the `uuid = null` declaration further down.
        uuid = user?.uuid
    }

    // mcu和屏幕分享使用的构造
    constructor(managerHashCode: Int, mediaStream: AMRTCMediaStream?, isSelf: Boolean, isMcuFeed: Boolean, isScreenShare: Boolean) : this(
        managerHashCode,
        null as AMSDKUser?, isSelf, isMcuFeed, isScreenShare
    ) {
        // renderViewAttached is still false here, so no canvas is bound during construction.
        setMediaStream(mediaStream)
        uuid = mediaStream?.streamId
    }

    /**
     * 区分流的标识
     */
    private var uuid: String? = null

    /**
     * Returns an empty string when neither the user nor the stream supplied an id.
     */
    override fun getUuid(): String = uuid ?: ""

    override fun getUserId(): String? {
        return user?.userId
    }

    override fun isPublisher(): Boolean {
        return publisher
    }

    override fun updateUser(user: AMSDKUser) {
       this.user = user
    }

    override fun getMediaStream(): AMRTCMediaStream? {
        return mediaStream
    }

    override fun setMediaStream(mediaStream: AMRTCMediaStream?) {
        // The log shows whether the new and previous streams are null, which helps trace stream
        // swaps.
        AMSDKLogger.debug("AMSDKMeetingClient", "user($uuid ${getName()}, ${this.hashCode()}) setMediaStream null(${mediaStream == null}) lastStream null(${this.mediaStream == null})")

        this.mediaStream = mediaStream
        // A canvas that was attached before the stream arrived is bound to the new stream here, so
        // callers may attach views first.
        if (renderViewAttached) {
            addRenderView(renderCanvas)
        }

    }

    override fun updateReceiveRemoteStream(enable: Boolean) {
        this.receiveRemoteStream = enable
    }

    override fun updateNetworkStatus(status: AMSDKNetworkStatus) {
        this.networkStatus = status
    }

    override fun getUser(): AMSDKUser? {
        return user
    }

    /**
     * Order matters: the MCU flag wins over screen sharing, and only a plain user can be reported
     * as a meeting room.
     */
    override fun getClientType(): AMSDKClientType = when {
        mcuFeed -> AMSDKClientType.TYPE_MCU
        screenShare -> AMSDKClientType.TYPE_SCREEN_SHARE
        user?.memberType == AMSDKMemberType.MEMBER_MEETING_ROOM -> AMSDKClientType.TYPE_MEETING_ROOM
        else -> AMSDKClientType.TYPE_USER
    }

    override fun setIsMaster(master: Boolean) {
        this.master = master
    }

    override fun isMaster(): Boolean = master

    override fun isRinging() = ringing

    override fun setIsRing(ringing: Boolean) {
        this.ringing = ringing
    }

    override fun isOnline(): Boolean {

        return when {
            // MCU and screen-share clients count as online only while a stream exists; users count
            // as online while they have at least one device.
            mcuFeed || screenShare -> mediaStream != null
            else -> (user?.deviceList?.size ?: 0) > 0
        }

    }

    override fun isVideoOn(): Boolean {

        // videoFlag is the local toggle from enableVideo and overrides every other signal.
        if (!videoFlag) return false

        if(!receiveRemoteStream) return false

        return when {
            screenShare || mcuFeed -> mediaStream != null

            else -> {
                // The manager must exist and report video support; a missing manager makes video
                // count as off.
                val meeting = AMSDKInstanceHolder.findManagerByHashCode(managerHashCode)

                if (meeting?.isSupportVideo() != true || !receiveRemoteStream) {
                    return false
                }

                // Video is on if any device is not video-muted (or no device list is known)
                (user?.deviceList?.any { !it.vmute } != false)
            }
        }
    }

    /**
     * A muted client never counts as talking, even if one of its devices still reports speech.
     */
    override fun isTalking(): Boolean {
        if (!isAudioOn()) {
            return false
        }

        //多个设备 只要有一个设备在说话 就说明在说话
        return user?.deviceList?.any { it.isTalking } ?: false
    }

    /**
     * A null user or device list gives true, but an empty list gives false because any on an empty
     * list returns false.
     */
    override fun isAudioOn(): Boolean {
        //多个设备 只要有一个设备未静音 就说明未静音
        return user?.deviceList?.any { !it.mute }?:true
    }

    /**
     * Unlike isVideoOn, this ignores videoFlag and the manager's video support, and a missing user
     * or device list gives false.
     */
    override fun isVideoStreamEnabled(): Boolean {

        if(!receiveRemoteStream) return false

        return when {
            screenShare || mcuFeed -> mediaStream != null

            else -> {
                // Enabled if any device is not video-muted
                (user?.deviceList?.any { !it.vmute } ?: false)
            }
        }
    }


    override fun isStreamReady(): Boolean {

        return when {
            // Clients that own their stream decide readiness only by whether the stream object
            // exists; the return exits the function directly.
            screenShare || mcuFeed || publisher -> {
                AMSDKLogger.debug(
                    "AMSDKMeetingClient",
                    "check ${getName()} isStream ready by mediaStream: null(${mediaStream == null})"
                )
                // Also check for not null mediaStream object
                return mediaStream != null
            }

            else -> {
                // Ready if any device reports its stream ready
                AMSDKLogger.debug("AMSDKMeetingClient", "check ${getName()} isStream ready by deviceList:${user?.deviceList?.size ?: 0}")

                // One ready device is enough; a missing user or an empty list reads as not ready.
                val isStreamReady = user?.deviceList?.any { it.streamReady }?:false


                isStreamReady
            }
        }
    }

    override fun getJoinTime(): Long = joinTime

    override fun getRoomType(): String {
        return user?.roomType ?: "normal"
    }

    override fun getNetworkQuality(): AMSDKNetworkQuality {
        return networkQuality
    }

    override fun getNetworkStatus(): AMSDKNetworkStatus {
        // Offline clients always report DISCONNECT, whatever networkStatus the last update stored.
        return if (isOnline()) {
            networkStatus
        } else {
            AMSDKNetworkStatus.DISCONNECT
        }
    }

    override fun setScreenShare(screenShare: Boolean) {
        this.screenShare = screenShare
    }

    override fun isMainSpeaker(): Boolean {
        return mainSpeaker
    }

    override fun setMainSpeaker(mainSpeaker: Boolean) {
        this.mainSpeaker = mainSpeaker
    }

    /**
     * Stores the flag and tells the manager for this uuid; only the publisher also sends a real
     * video mute, so for others this is a local view choice and success is posted at once on the
     * main thread.
     */
    override fun enableVideo(enable: Boolean, actionCallBack: AMSDKActionCallBack?) {
        AMSDKLogger.debug("AMSDKMeetingClient", "action enableVideo ${getUserId()}  $enable")
        videoFlag = enable

        val meeting = AMSDKInstanceHolder.findManagerByHashCode(managerHashCode)
        meeting?.enableVideo(getUuid(),enable)


        if (isPublisher()) {
            muteVideo(!enable, actionCallBack)
        } else {
            AMSDKSchedulerUtils.scheduleOnMainThread({
                actionCallBack?.onSuccess()
            })
        }
    }

    override fun muteAudio(mute: Boolean, actionCallBack: AMSDKActionCallBack?) {
        AMSDKLogger.debug("AMSDKMeetingClient", "action muteAudio ${getUserId()}  $mute")
        // If no manager matches managerHashCode, the call does nothing and the callback is never
        // invoked; the same holds for the other manager-backed actions.
        val meeting = AMSDKInstanceHolder.findManagerByHashCode(managerHashCode)

        meeting?.muteAudio(this, mute, wrapMainThreadCallback(actionCallBack))
    }

    override fun requestAudioMute(mute: Boolean, actionCallBack: AMSDKActionCallBack?) {
        AMSDKLogger.debug("AMSDKMeetingClient", "action requestAudioMute ${getUserId()}  $mute")
        // The publisher mutes itself directly; for anyone else only a mute request is sent through
        // muteAudioAdvice.
        if (publisher) {
            muteAudio(mute, actionCallBack)
        } else {
            val meeting = AMSDKInstanceHolder.findManagerByHashCode(managerHashCode)

            meeting?.muteAudioAdvice(
                this,
                mute,
                wrapMainThreadCallback(actionCallBack)
            )
        }
    }

    override fun muteVideo(mute: Boolean, actionCallBack: AMSDKActionCallBack?) {
        AMSDKLogger.debug("AMSDKMeetingClient", "action muteVideo ${getUserId()}  $mute")
        val meeting = AMSDKInstanceHolder.findManagerByHashCode(managerHashCode)
        meeting?.muteVideo(this, mute, wrapMainThreadCallback(actionCallBack))
    }

    override fun call(type: AMSDKCallType, actionCallBack: AMSDKActionCallBack?) {
        AMSDKLogger.debug("AMSDKMeetingClient", "action call ${getUserId()} ")

        val meeting = AMSDKInstanceHolder.findManagerByHashCode(managerHashCode)
        meeting?.call(this, type, wrapMainThreadCallback(actionCallBack))
    }

    override fun hangup(actionCallBack: AMSDKActionCallBack?) {
        val manager = AMSDKInstanceHolder.findManagerByHashCode(managerHashCode)
        manager?.hangUp(this, wrapMainThreadCallback(actionCallBack))
    }

    /**
     * A null callback stays null, so the manager sees no callback rather than an empty wrapper.
     */
    private fun wrapMainThreadCallback(actionCallBack: AMSDKActionCallBack?): AMSDKActionCallBack? {
        return if (actionCallBack != null) {
            AMSDKActionMainThreadCallBack(actionCallBack)
        } else {
            actionCallBack
        }
    }

    /**
     * Track the single canvas; setMediaStream reads these to re-bind the canvas when the stream
     * changes.
     */
    private var renderViewAttached = false
    private var renderCanvas :AMSDKVideoCanvas?=null
    private var networkStatus: AMSDKNetworkStatus = AMSDKNetworkStatus.NORMAL
    private var networkQuality: AMSDKNetworkQuality = AMSDKMeetingClient.getDefaultNetworkQuality()
    private var videoFlag = true

    /**
     * 只支持一个renderView
     */
    override fun addRenderView(renderView: AMSDKVideoCanvas?) {
        AMSDKLogger.debug(
            "AMSDKMeetingClient",
            "addRenderView ${getName()} canvas:${renderView != null}  released:${renderView?.isReleased} mediaStream:${mediaStream != null}"
        )
         // A null canvas is ignored. A second canvas replaces the tracked one without stopping
         // playback on the first.
         if( renderView ==null ) return
        renderViewAttached = true
        this.renderCanvas = renderView
        mediaStream?.playWithView(renderView)
    }

    private fun removeCurrentRenderView() {
        AMSDKLogger.debug("AMSDKMeetingClient", "AMRTCMediaStream removeRenderView")
        // Only acts when a canvas is tracked; clearing both fields stops setMediaStream from
        // re-binding it later.
        renderCanvas?.let {
            mediaStream?.stopPlayWithView(it)
            renderCanvas = null
            renderViewAttached = false

        }

    }

    override fun removeRenderView(renderView: AMSDKVideoCanvas?) {
        // Only the tracked canvas clears the attached state; any other canvas just has its
        // playback stopped.
        if (renderView == renderCanvas) {
            removeCurrentRenderView()
        } else {
            renderView?.let { mediaStream?.stopPlayWithView(it) }
        }
    }

    override fun removeAllRenderView() {
        // Stops playback on the stream but leaves renderCanvas and renderViewAttached set, so a
        // later setMediaStream binds the canvas again.
        mediaStream?.stopAllPlayView()
    }

    override fun getAttribute(key: String): String? {
        // Known keys are read from the user, the stream or the device list; roomType defaults to
        // "normal" and memberType to MEMBER_INNER's inner code.
        val result = when (key) {
            "userId" -> user?.userId
            "screenCode" -> user?.screenCode
            "streamUuid" -> mediaStream?.streamId
            "deptName" -> user?.deptName
            "extensionPhone" -> user?.extensionPhone
            "roomType" -> user?.roomType ?: "normal"
            "memberType" -> (user?.memberType ?: AMSDKMemberType.MEMBER_INNER).innerCode.toString()
            "roomId" -> user?.roomId
            "jobDesc" -> user?.jobDesc
            "deptNameSplit" -> user?.deptNameSplit
            "cellPhone" -> user?.cellPhone
            "avatarUrl" -> user?.avatarUrl
            "deviceType" -> getDeviceTypeName()
            else -> null
        }
        // A null or empty result falls back to the user's own attribute lookup, so unknown keys
        // still reach the user.
        return if (TextUtils.isEmpty(result)) user?.getAttribute(key) else result
    }

    override fun setExtraData(extraData: Any?) {
        this.extraData = extraData
    }

    override fun getExtraData(): Any? = extraData

    override fun updateDeviceState(msg: AMSDKDeviceMsg) {

        AMSDKLogger.debug("AMSDKMeetingClient", "update device state $msg")
        // Message types route as follows: 0 add device, 1 remove device, 2 audio mute, 3 video
        // mute, 4 talking, 5 stream ready, 7 network; any other type is ignored.
        when (msg.msgType) {
            5 -> updateStreamReady(msg)
            4 -> updateTalkingStatus(msg)
            0 -> addDevice(msg)
            2 -> updateAudioMute(msg)
            3 -> updateVideoMute(msg)
            7 -> updateNetworkState(msg)
            1 -> removeDevice(msg)
            else -> {
                // do nothing
            }
        }
        AMSDKLogger.debug("AMSDKMeetingClient", "update device state end and user state ${toString()}")

        // 挂断后不再处于响铃状态
        if (msg.msgType == 1) {
            ringing = false
        }
    }

    override fun kickFromConference() {
        this.ringing = false
        // Emptying the device list makes a user client read as offline and not stream-ready;
        // joinTime is left as it was.
        this.user?.deviceList?.clear()
    }

    /**
     * MCU clients have no user, so the stream id serves as their name.
     */
    override fun getName(): String? {
        return if (mcuFeed) {
            mediaStream?.streamId
        } else {
            return user?.name
        }
    }

    private fun updateNetworkState(msg: AMSDKDeviceMsg) {
        this.networkQuality = msg.networkQuality
        this.networkStatus = msg.netStatus


    }

    private fun updateStreamReady(msg: AMSDKDeviceMsg) {
        AMSDKLogger.debug("AMSDKMeetingClient", "update stream ready ${getName()}  deviceList:${user?.deviceList} use msg $msg")
        // For the publisher, a device type 3 message goes through addDevice, which creates or
        // updates that device, before its ready flag is set; for MCU clients addDevice returns
        // null and nothing changes.
        if (publisher && msg.deviceType == 3) {
            val device = addDevice(msg)
            device?.let {
                it.streamReady = msg.streamReady
            }
        } else {
            // All other cases write the ready flag to the first device only, whatever the
            // message's device type.
            user?.deviceList?.firstOrNull()?.let {
                it.streamReady = msg.streamReady
                return
            }
            AMSDKLogger.error("AMSDKMeetingClient", "update meeting device stream status failed , can't find device $msg, exist devices:${user?.deviceList}")
            return
        }

    }

    private fun updateVideoMute(msg: AMSDKDeviceMsg) {

        // Looks the device up by type and phone number; a null result is only logged.
        val device = user?.obtainDevice(msg.deviceType, msg.phoneNum)

        val meeting = AMSDKInstanceHolder.findManagerByHashCode(managerHashCode)

        // While the publisher is in a joined meeting, the server's vmute is checked against the
        // local camera before it is accepted.
        if (isPublisher() && meeting?.isMeetingJoined() == true) {
            if (device != null) {
                val localCameraOpen = meeting.isCameraOpen()

                // 其他设备中是否有视频静音的设备
                val otherDeviceMuted = user?.deviceList?.filter { it.deviceType != msg.deviceType }?.any { it.vmute }

                val vmute = msg.vmute
                AMSDKLogger.debug("AMSDKMeetingClient", "publisher update vmute, local: $localCameraOpen, otherDevice:$otherDeviceMuted remote:$vmute")
                // Example: camera open and server vmute false agree, so the device takes false.
                if (localCameraOpen == !vmute) {
                    device.vmute = vmute
                } else if (otherDeviceMuted == !localCameraOpen) {
                    device.vmute = vmute
                } else {
                    // Example: camera closed, server vmute false, and no other device muted: every
                    // device takes false and, at most once per 5000 ms, muteVideo(true) is sent to
                    // restore the local state. A null user gives a null otherDeviceMuted, which
                    // also lands here.
                    val now = System.currentTimeMillis()
                    user?.deviceList?.forEach { it.vmute = msg.vmute }
                    if (now - lastVmuteSyncTime > 5000) {
                        lastVmuteSyncTime = now

                        AMSDKMonitor.logEvent(
                            "conference", "syncVideoStatus", mapOf(
                                "level" to "info",
                                "reason" to "vmute status not match, server:$vmute local:$localCameraOpen"
                            )
                        )
                        // 本地摄像头状态与服务端不一致，主动同步一次
                        muteVideo(!localCameraOpen, null)
                    }
                }
            } else {
                AMSDKLogger.error("AMSDKMeetingClient", "publisher update vmute failed , can't find device $msg")
            }
        } else {
            if (device != null) {
                device.vmute = msg.vmute
            } else {
                AMSDKLogger.error("AMSDKMeetingClient", "update vmute status failed , can't find device $msg")
            }
        }

    }

    private fun updateAudioMute(msg: AMSDKDeviceMsg) {

        // The audio mute flag is applied to every device, not just the sender's device type.
        user?.deviceList?.forEach { it.mute = msg.mute }
    }


    private fun updateTalkingStatus(msg: AMSDKDeviceMsg) {

        val device = user?.obtainDevice(msg.deviceType, msg.phoneNum)

        if (device != null) {
            device.isTalking = msg.isTalking
        } else {
            AMSDKLogger.error("AMSDKMeetingClient", "update meeting device talking status failed , can't find device $msg")
        }
    }

    private fun removeDevice(msg: AMSDKDeviceMsg) {
        // MCU clients keep no devices; a removal only resets joinTime.
        if (mcuFeed) {
            this.joinTime = 0
            AMSDKLogger.debug("AMSDKMeetingClient", "remove mcu meeting device skipped ")
            return
        }
        val device = user?.obtainDevice(msg.deviceType, msg.phoneNum)

        device?.let {
            // 最后一个设备在线时保留该设备
            if (msg.isOnline && (user?.deviceList?.size ?: 0) == 1) {
                AMSDKLogger.debug("AMSDKMeetingClient", "skip remove meeting device as device message call state is online ${toString()}")


            } else {
                user?.deviceList?.remove(device)


            }

        }

        // Runs even when no device matched, so an already empty list also resets joinTime.
        if ((user?.deviceList?.size ?: 0) <= 0) {
            this.joinTime = 0
        }
        AMSDKLogger.debug("AMSDKMeetingClient", "remove meeting device completed ${toString()}")
    }

    private fun addDevice(msg: AMSDKDeviceMsg): AMSDKMeetingDevice? {

        // MCU clients record their first join time and create no device.
        if (this.mcuFeed) {
            if (this.joinTime == 0L) {
                this.joinTime = System.currentTimeMillis()
            }
            AMSDKLogger.debug("AMSDKMeetingClient", "add mcu meeting device skipped ")
            return null
        }

        val device = user?.obtainDevice(msg.deviceType, msg.phoneNum)

        var result: AMSDKMeetingDevice ? = null
        device?.let {
            result = it
            // An existing device keeps its old states unless the message asks to overwrite them.
            if (msg.updateOtherState) {
                it.isTalking = msg.isTalking
                it.hasVideo = msg.hasVideo
                it.phoneNum = msg.phoneNum
                it.mute = msg.mute
                it.vmute = msg.vmute
            }
        } ?: let {
            AMSDKLogger.debug("AMSDKMeetingClient", "no matched user for add new device, create new, request deviceType: ${msg.deviceType} existDeviceList:${user?.deviceList}")
            val newDevice = AMSDKMeetingDevice(msg.deviceType, msg.hasVideo, msg.phoneNum)
            newDevice.isTalking = msg.isTalking
            newDevice.mute = msg.mute
            newDevice.vmute = msg.vmute
            user?.deviceList?.add(newDevice)
            result = newDevice
        }
        // Also true when the single existing device was updated, so joinTime is reset to now in
        // that case too.
        if (user?.deviceList?.size == 1) {
            this.joinTime = System.currentTimeMillis()
            user?.deviceList?.firstOrNull()?.apply {
                // 设备的流状态未就绪时，以mediaStream是否已经建立为准
                if (!streamReady) {
                    // Example: a first device reporting not ready is marked ready if a stream was
                    // set before it joined.
                    streamReady = this@AMSDKMeetingClientImpl.mediaStream != null
                }
            }
        }
        AMSDKLogger.debug("AMSDKMeetingClient", "add meeting device completed ${toString()}")
        return result
    }

    override fun toString(): String {
        // Calling this computes several states and writes the stream-ready debug log as a side
        // effect.
        return "MeetingClient{uuid:$uuid, name:${user?.name} streamReady:${isStreamReady()} " +
            "online:${isOnline()} videoOn:${isVideoOn()}  " +
            "audioOn:${isAudioOn()} " +
            "publisher:$publisher deviceList:${user?.deviceList?.size ?: 0} " +
            "netQu:${networkQuality.ordinal} ringing:$ringing share:$screenShare mcu:${mcuFeed} canvasAttach:${renderViewAttached} stream:${mediaStream}}"
    }

    private fun getDeviceTypeName(): String {
        // 设备类型：0 SATURN，1 FREESWITCH，2 MCU，3 未知；MCU 优先

        var deviceType = 3
        // Example: types [0, 2, 1] give 0, then 2, and 2 stays, so "MCU"; types [0, 1] give 1,
        // "FREESWITCH". While the value is still 3, the next device's type replaces it.
        user?.deviceList?.forEach {
            AMSDKLogger.debug("AMSDKMeetingClient", "getMeetingDeviceType ${getName()} item deviceType:${it.deviceType}")
            if (deviceType == 3) {
                deviceType = it.deviceType

            } else {

                // Once set, 2 is never replaced; otherwise each later device overwrites the value.
                if (it.deviceType == 2) {
                    deviceType = it.deviceType
                } else if (deviceType != 2) {
                    deviceType = it.deviceType
                }
            }

        }

        AMSDKLogger.debug("AMSDKMeetingClient", "getMeetingDeviceType ${getName()} ----$deviceType")

        // Types outside 0 to 2, including an empty device list, map to "UNKNOWN".
        return when (deviceType) {
            0 -> "SATURN"
            2 -> "MCU"
            1 -> "FREESWITCH"
            else -> "UNKNOWN"
        }

    }

    companion object


}
