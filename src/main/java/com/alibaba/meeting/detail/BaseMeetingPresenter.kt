/*
 * Wraps a meeting SDK session for a presenter. startMeeting gets the shared meeting manager, joins
 * with a DelegateMeetingCallBack and registers a device-change callback. The methods that go
 * through the manager or its publisher client then do nothing while no manager is held.
 * DelegateMeetingCallBack forwards SDK events to whatever view the provider currently returns and
 * keeps lists of online and offline client ids, reporting their sizes back through
 * onMemberCountsChanged. onDestroy leaves the meeting and drops the manager.
 * MediaDeviceChangeCallbackTemplate turns audio output changes into an AudioDeviceType for
 * subclasses.
 */
package com.alibaba.meeting.detail

import android.content.Context
import com.obravex.meeting.api.AMSDKChatMessage
import com.obravex.meeting.api.AMSDKErrorCode
import com.obravex.meeting.api.AMSDKFinishCode
import com.obravex.meeting.api.AMSDKMeetingCallBack
import com.obravex.meeting.api.AMSDKMeetingConfig
import com.obravex.meeting.api.AMSDKMeetingManager
import com.obravex.meeting.api.AMSDKMeetingStatus
import com.obravex.meeting.api.device.AMSDKDeviceManager
import com.obravex.meeting.api.device.AMSDKMediaDevice
import com.obravex.meeting.api.device.AMSDKMediaDeviceChangeCallback
import com.obravex.meeting.api.device.AMSDKMediaDeviceTransportType
import com.obravex.meeting.api.member.AMSDKClientListEvent
import com.obravex.meeting.api.member.AMSDKClientType
import com.obravex.meeting.api.member.AMSDKMeetingClient
import com.obravex.meeting.api.member.AMSDKStatusEvent
import com.obravex.meeting.api.render.AMSDKEglBase
import com.obravex.mvp.RxPresenter

abstract class BaseMeetingPresenter<View> : RxPresenter<View>(), MeetingMemberCountsChangeListener, MeetingViewProvider {
    var meetingManager: AMSDKMeetingManager? = null
        private set
    /**
     * Both counts are zero until the first report arrives through onMemberCountsChanged.
     */
    private var onlineClientCounts: Int = 0
    private var offlineClientCounts: Int = 0
    var mEglBase: AMSDKEglBase? = null

    /**
     * Creates the EGL base on first access and returns that same instance on later calls.
     */
    val eglBase: AMSDKEglBase
        get() {
            if(null == mEglBase) {
                try {
                    mEglBase = AMSDKEglBase()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return mEglBase!!
        }

    val publisherClient: AMSDKMeetingClient?
        get() = meetingManager?.getPublisherClient()

     /**
      * Each call reads meetingCallBack and mediaDeviceChangeCallBack afresh, so every join gets a
      * new delegate whose client lists start empty.
      */
     fun startMeeting(context: Context, builder: AMSDKMeetingConfig.Builder): AMSDKMeetingManager {
        meetingManager = AMSDKMeetingManager.getInstance()

        meetingManager?.joinMeeting(builder.build(), meetingCallBack)

        val amsdkDeviceManager = AMSDKDeviceManager.getInstance(context)
        amsdkDeviceManager.addMediaDeviceChangeCallBack(mediaDeviceChangeCallBack)


        return  meetingManager!!
    }

    /**
     * A getter rather than a stored value, so every read builds a new delegate that reports to
     * this presenter as both view provider and count listener.
     */
    open val meetingCallBack: AMSDKMeetingCallBack
        get() = DelegateMeetingCallBack(this, this)

    open val mediaDeviceChangeCallBack: AMSDKMediaDeviceChangeCallback
        get() = DeviceChangeCallBack()

    /**
     * With kickAll true it calls finishMeeting, otherwise leaveMeeting; before startMeeting or
     * after onDestroy it does nothing.
     */
    open fun leaveMeeting(kickAll: Boolean) {
        if (kickAll) {
            meetingManager?.finishMeeting()
        } else {
            meetingManager?.leaveMeeting()
        }
    }

    /**
     * Goes through the device manager, whereas the overload without a context toggles video on the
     * publisher client.
     */
    open fun enableCamera(context: Context, enable: Boolean) {
        val amsdkDeviceManager = AMSDKDeviceManager.getInstance(context)
        amsdkDeviceManager.enableCamera(enable)
    }

    open fun enableSpeaker(context: Context, open: Boolean) {
        val amsdkDeviceManager = AMSDKDeviceManager.getInstance(context)
        amsdkDeviceManager.enableSpeaker(open)
    }

    open fun muteAudio(mute: Boolean) {
        meetingManager?.getPublisherClient()?.muteAudio(mute, null)
    }

    open fun enableCamera(enable: Boolean) {
        meetingManager?.getPublisherClient()?.enableVideo(enable, null)
    }

    open fun switchCamera(context: Context) {
        val amsdkDeviceManager = AMSDKDeviceManager.getInstance(context)
        amsdkDeviceManager.switchCamera()
    }


    /**
     * Sums the counts from the last report, for example 3 online plus 2 offline gives 5.
     */
    fun getAllMemberCount(): Int {
        val count: Int = onlineClientCounts + offlineClientCounts
        return count
    }

    val onlineMemberCount: Int
        get() = onlineClientCounts

    fun isSpeakerOn(context: Context): Boolean {
        val amsdkDeviceManager = AMSDKDeviceManager.getInstance(context)
        return amsdkDeviceManager.isSpeakerEnabled()
    }

    /**
     * Reports true when there is no manager or no publisher client.
     */
    val isMicrophoneOn: Boolean
        get() {
            val client: AMSDKMeetingClient? = meetingManager?.getPublisherClient()
            return client?.isAudioOn() ?: true
        }
    /**
     * A rejoining session still counts as joined.
     */
    val isMeetingJoined: Boolean
        get() {
            val sdkStatus: AMSDKMeetingStatus? = meetingManager?.getStatus()
            return sdkStatus == AMSDKMeetingStatus.STATUS_REJOINING || sdkStatus == AMSDKMeetingStatus.STATUS_JOINED
        }

    val isMcu: Boolean
        get() = meetingManager?.isMCU() ?: false

    override fun onMemberCountsChanged(onlineCounts: Int, offlineCounts: Int) {
        this.onlineClientCounts = onlineCounts
        this.offlineClientCounts = offlineCounts
    }

    /**
     * After this, the methods that use the manager become no-ops until startMeeting runs again.
     */
    override fun onDestroy() {
        super.onDestroy()
        meetingManager?.leaveMeeting()
        meetingManager = null
    }

    /**
     * Looks up the view on every event, so events arriving while the provider has no view are
     * dropped.
     */
    class DelegateMeetingCallBack(var viewProvider: MeetingViewProvider, var listener: MeetingMemberCountsChangeListener?) : AMSDKMeetingCallBack {
        val TAG = DelegateMeetingCallBack::class.java.simpleName
        private val onlineClientUuIds: MutableList<String>
        private val offlineClientUuIds: MutableList<String>

        val onlineCounts: Int
            get() = onlineClientUuIds.size

        val offlineCounts: Int
            get() = offlineClientUuIds.size

        private val view: IMeetingView?
            get() = viewProvider.meetingView

        init {
            onlineClientUuIds = ArrayList()
            offlineClientUuIds = ArrayList()
        }


        override fun onMeetingJoined() {
            view?.onMeetingJoined()
        }

        override fun onStreamStatusChange(client: AMSDKMeetingClient, streamActive: Boolean) {
            view?.onStreamStatusChange(client, streamActive)
        }

        override fun onMeetingFinish(code: AMSDKFinishCode, reason: String?) {
            view?.onMeetingFinish(code, reason)
        }

        override fun onChannelMessage(msg: String) {
            view?.onChannelMessage(msg)
        }

        override fun onChatMessage(msg: AMSDKChatMessage, client: AMSDKMeetingClient?) {
            view?.onChatMessage(msg, client)
        }

        override fun onReceiveAudioMute(requester: AMSDKMeetingClient, mute: Boolean) {
            view?.onReceiveAudioMuteRequest(requester, mute)
        }

        override fun onError(code: AMSDKErrorCode, reason: String?) {
            view?.onError(code, reason)
        }


        /**
         * Updates each listed client first, then gives the new counts to the listener before the
         * view, so the presenter's counts are current when the view reacts.
         */
        override fun onClientListChange(list: List<AMSDKMeetingClient>, event: AMSDKClientListEvent) {
            for (client in list) {
             checkClientStatus(client)
            }
            listener?.onMemberCountsChanged(onlineClientUuIds.size, offlineClientUuIds.size)
            view?.onClientListChange(list, event, onlineClientUuIds.size, offlineClientUuIds.size)
        }

        /**
         * Only meeting room and user clients are counted; all other client types are skipped.
         */
        private fun isValidateUser(client: AMSDKMeetingClient): Boolean {
            return client.getClientType() === AMSDKClientType.TYPE_MEETING_ROOM || client.getClientType() === AMSDKClientType.TYPE_USER
        }

        /**
         * Keeps each uuid in at most one list, with no duplicates. For example, if A is online,
         * the lists are online [A] and offline []; after A goes offline, they are online [] and
         * offline [A].
         */
        private fun checkClientStatus(client: AMSDKMeetingClient) {
            if (!isValidateUser(client)) {
                return
            }
            val uuid = client.getUuid()

            if (client.isOnline()) {
                if (!onlineClientUuIds.contains(uuid)) {
                    onlineClientUuIds.add(uuid)
                }
                if (offlineClientUuIds.contains(uuid)) {
                    offlineClientUuIds.remove(uuid)
                }
            } else {
                if (!offlineClientUuIds.contains(uuid)) {
                    offlineClientUuIds.add(uuid)
                }
                if (onlineClientUuIds.contains(uuid)) {
                    onlineClientUuIds.remove(uuid)
                }
            }
        }

        /**
         * Only STATUS_ONLINE events re-evaluate the client and notify the listener. For every
         * other event, the view receives the current counts unchanged.
         */
        override fun onClientStatusChange(client: AMSDKMeetingClient, event: AMSDKStatusEvent) {
            if (event === AMSDKStatusEvent.STATUS_ONLINE) {
                checkClientStatus(client)
                listener?.onMemberCountsChanged(onlineClientUuIds.size, offlineClientUuIds.size)
            }
            view?.onClientStatusChange(client, event, onlineClientUuIds.size, offlineClientUuIds.size)
        }

        override fun onWhistlingNoiseStatusChange() {
            view?.onWhistlingNoiseStatusChange()
        }

        override fun onMeetingStatusChange(status: AMSDKMeetingStatus) {
            view?.onMeetingStatusChange(status)
        }
    }

    /**
     * Every handler is empty, so registering this default reacts to no device change.
     */
    class DeviceChangeCallBack : AMSDKMediaDeviceChangeCallback {
        // 麦克风、听筒、扬声器、蓝牙设备切换回调
        override fun onAudioOutputDeviceChanged(device: AMSDKMediaDevice) {


        }

        // 视频输入设备切换回调
        override fun onVideoInputDeviceChanged(device: AMSDKMediaDevice) {

        }

        // 输入（音视频）输出（音频）设备插拔回调
        override fun onMediaDeviceChange(isAdd: Boolean, device: AMSDKMediaDevice) {
        }
    }
    /**
     * The application context is used only to ask the device manager whether the speaker is
     * enabled.
     */
    abstract class MediaDeviceChangeCallbackTemplate(private val appContext: Context) : AMSDKMediaDeviceChangeCallback {
        /**
         * Null until the first audio output callback.
         */
        private var currentAudioDevice: AudioDeviceType? = null

        abstract fun onAudioOutputChanged(audioDeviceType: AudioDeviceType, firstTime: Boolean)
        /**
         * 麦克风、听筒、扬声器、蓝牙设备切换回调
         */
        override fun onAudioOutputDeviceChanged(device: AMSDKMediaDevice) {
            // True only for the first callback, since the branches below always assign a device.
            val firstTime: Boolean = currentAudioDevice == null
            // Bluetooth maps to BLUETOOTH and USB maps to WIRED_HEADSET. Any other transport maps
            // to SPEAKER_PHONE if the speaker is enabled at that moment, otherwise to EARPIECE.
            if (device.transportType === AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_BLUETOOTH) {
                currentAudioDevice = AudioDeviceType.BLUETOOTH
            } else if (device.transportType === AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_USB) {
                currentAudioDevice = AudioDeviceType.WIRED_HEADSET
            } else {
                if (AMSDKDeviceManager.getInstance(appContext).isSpeakerEnabled()) {
                    currentAudioDevice = AudioDeviceType.SPEAKER_PHONE
                } else {
                    currentAudioDevice = AudioDeviceType.EARPIECE
                }
            }
            // The device is set by this point, so the subclass is told on every callback,
            // including repeats of the same device.
            currentAudioDevice?.let { onAudioOutputChanged(it, firstTime) }
        }

        /**
         * 视频输入设备切换回调
         */
        override fun onVideoInputDeviceChanged(device: AMSDKMediaDevice) {

        }

        /**
         * 输入（音视频）输出（音频）设备插拔回调
         */
        override fun onMediaDeviceChange(isAdd: Boolean, device: AMSDKMediaDevice) {
        }
        /**
         * The last mapped output, or null before any callback.
         */
        val curAudioDevice: AudioDeviceType?
            get() {
                return currentAudioDevice
            }
    }


}
