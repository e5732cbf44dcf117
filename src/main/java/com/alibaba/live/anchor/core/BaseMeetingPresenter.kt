/*
 * Wraps the shared meeting manager for an anchor screen presenter. Device, camera, speaker and
 * mute calls go to the manager or to the SDK device manager, and meeting events come back through
 * a callback. getMeetingCallBack builds a DelegateMeetingCallBack with the presenter as both view
 * provider and count listener. That callback forwards each event to the current IMeetingView and
 * pushes member counts back into onMemberCountsChanged, so the presenter's counts change only
 * after the SDK delivers list or status events to it. MediaDeviceChangeCallbackTemplate turns
 * audio output changes into a device category for subclasses.
 */
package com.alibaba.live.anchor.core

import android.content.Context

import com.obravex.meeting.api.AMSDKChatMessage
import com.obravex.meeting.api.AMSDKErrorCode
import com.obravex.meeting.api.AMSDKFinishCode
import com.obravex.meeting.api.AMSDKMeetingCallBack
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

abstract class BaseMeetingPresenter<View> : RxPresenter<View>(), MeetingMemberCountsChangeListener,
    MeetingViewProvider {

  /**
   * Set through setMeetingManager and cleared in onDestroy.
   */
  private var meetingManager: AMSDKMeetingManager? = null

  /**
   * Copies of the callback's list sizes, written only by onMemberCountsChanged; both are 0 until
   * the first list or online-status event arrives.
   */
  private var onlineClientCounts = 0
  private var offlineClientCounts = 0

  protected fun setMeetingManager(meetingManager: AMSDKMeetingManager?) {
    this.meetingManager = meetingManager
  }

  /**
   * Reads the manager from LiveAnchorManager on each call, so every null-safe call below does
   * nothing when LiveAnchorManager holds no manager.
   */
  fun getMeetingManager(): AMSDKMeetingManager? {
    return LiveAnchorManager.liveManager
  }

  fun getEglBase(): AMSDKEglBase {
    return LiveAnchorManager.getEglBase()
  }

  fun getPublisherClient(): AMSDKMeetingClient? {
    return getMeetingManager()?.getPublisherClient()
  }

  /**
   * Passes this presenter twice, as view provider and as count listener; that second argument is
   * what feeds onMemberCountsChanged, so an override that drops it leaves the counts at their last
   * values.
   */
  open fun getMeetingCallBack(): AMSDKMeetingCallBack {
    return DelegateMeetingCallBack(this, this)
  }

  open fun getMediaDeviceChangeCallBack(): AMSDKMediaDeviceChangeCallback {
    return DeviceChangeCallBack()
  }

  /**
   * true ends the meeting through finishMeeting, false only leaves through leaveMeeting; neither
   * runs when there is no manager.
   */
  open fun leaveMeeting(kickAll: Boolean) {
    if (kickAll) {
      getMeetingManager()?.finishMeeting()
    } else {
      getMeetingManager()?.leaveMeeting()
    }
  }

  open fun enableCamera(context: Context, enable: Boolean) {
    AMSDKDeviceManager.getInstance(context).enableCamera(enable)
  }


  open fun enableSpeaker(context: Context, open: Boolean) {
    AMSDKDeviceManager.getInstance(context).enableSpeaker(open)
  }

  open fun muteAudio(mute: Boolean) {
    getMeetingManager()?.getPublisherClient()?.muteAudio(mute, null)
  }

  /**
   * Unlike the Context overload, which switches the camera device through the SDK device manager,
   * this toggles video on the publisher client and does nothing without one.
   */
  open fun enableCamera(enable: Boolean) {
    getMeetingManager()?.getPublisherClient()?.enableVideo(enable, null)
  }

  open fun switchCamera(context: Context) {
    AMSDKDeviceManager.getInstance(context).switchCamera()
  }

  /**
   * Online plus offline members as last reported, e.g. 3 online and 1 offline gives 4.
   */
  fun getAllMemberCount(): Int {
    return onlineClientCounts + offlineClientCounts
  }

  fun getOnlineMemberCount(): Int {
    return onlineClientCounts
  }

  fun isSpeakerOn(context: Context): Boolean {
    return AMSDKDeviceManager.getInstance(context).isSpeakerEnabled()
  }

  fun isMicrophoneOn(): Boolean {
    // Gives true when there is no manager or publisher client, so the microphone reads as on by
    // default.
    return getMeetingManager()?.getPublisherClient()?.isAudioOn() ?: true
  }

  /**
   * STATUS_REJOINING counts as joined along with STATUS_JOINED; a null status gives false.
   */
  fun isMeetingJoined(): Boolean {
    val status = getMeetingManager()?.getStatus()
    return status != null && (status == AMSDKMeetingStatus.STATUS_REJOINING
        || status == AMSDKMeetingStatus.STATUS_JOINED)
  }

  fun isMcu(): Boolean {
    return getMeetingManager()?.isMCU() ?: false
  }

  override fun onMemberCountsChanged(onlineCounts: Int, offlineCounts: Int) {
    this.onlineClientCounts = onlineCounts
    this.offlineClientCounts = offlineCounts
  }

  /**
   * Calls leaveMeeting rather than finishMeeting, then drops the stored manager reference.
   */
  override fun onDestroy() {
    super.onDestroy()
    getMeetingManager()?.leaveMeeting()
    this.meetingManager = null
  }

  /**
   * Forwards SDK meeting events to whatever view the provider returns at call time, dropping them
   * when that is null, and keeps online and offline member uuids for the counts.
   */
  class DelegateMeetingCallBack(
      var viewProvider: MeetingViewProvider,
      var listener: MeetingMemberCountsChangeListener?
  ) : AMSDKMeetingCallBack {

    val TAG = "DelegateMeetingCallBack"
    /**
     * Each uuid sits in at most one of these two lists, which checkClientStatus keeps true.
     */
    private val onlineClientUuIds = arrayListOf<String>()
    private val offlineClientUuIds = arrayListOf<String>()

    val onlineCounts: Int get() = onlineClientUuIds.size
    val offlineCounts: Int get() = offlineClientUuIds.size

    private fun getView(): IMeetingView? {
      return viewProvider.getMeetingView()
    }

    override fun onMeetingJoined() {
      getView()?.run {
        this.onMeetingJoined()
      }
    }

    override fun onStreamStatusChange(client: AMSDKMeetingClient, streamActive: Boolean) {
      getView()?.run {
        this.onStreamStatusChange(client, streamActive)
      }
    }

    override fun onMeetingFinish(code: AMSDKFinishCode, reason: String?) {
      getView()?.run {
        this.onMeetingFinish(code, reason)
      }
    }

    override fun onChannelMessage(msg: String) {
      getView()?.run {
        this.onChannelMessage(msg)
      }
    }

    override fun onChatMessage(msg: AMSDKChatMessage, client: AMSDKMeetingClient?) {
      getView()?.run {
        this.onChatMessage(msg, client)
      }
    }

    override fun onReceiveAudioMute(requester: AMSDKMeetingClient, mute: Boolean) {
      getView()?.run {
        this.onReceiveAudioMuteRequest(requester, mute)
      }
    }

    override fun onError(code: AMSDKErrorCode, reason: String?) {
      getView()?.run {
        this.onError(code, reason)
      }
    }

    /**
     * Re-classifies every client in the list whatever the event is, then reports the new sizes to
     * the listener before the view, so the presenter's counts are current when the view reads
     * them.
     */
    override fun onClientListChange(list: List<AMSDKMeetingClient>, event: AMSDKClientListEvent) {
      list.forEach {
        checkClientStatus(it)
      }
      listener?.onMemberCountsChanged(onlineClientUuIds.size, offlineClientUuIds.size)
      getView()?.run {
        this.onClientListChange(list, event, onlineClientUuIds.size, offlineClientUuIds.size)
      }
    }

    /**
     * Only meeting-room and user clients are counted; checkClientStatus ignores other client
     * types.
     */
    private fun isValidateUser(client: AMSDKMeetingClient): Boolean {
      return client.getClientType() == AMSDKClientType.TYPE_MEETING_ROOM
          || client.getClientType() == AMSDKClientType.TYPE_USER
    }

    /**
     * Moves the uuid into the list matching client.isOnline() and out of the other, with no
     * duplicates. Example: client A reported online and then offline leaves online [] and offline
     * [A], giving counts 0 and 1.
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
     * Only STATUS_ONLINE events update the lists, and even then the client's own isOnline()
     * decides the list; other events reach the view with unchanged counts.
     */
    override fun onClientStatusChange(client: AMSDKMeetingClient, event: AMSDKStatusEvent) {
      if (event == AMSDKStatusEvent.STATUS_ONLINE) {
        checkClientStatus(client)
        listener?.onMemberCountsChanged(onlineClientUuIds.size, offlineClientUuIds.size)
      }
      getView()?.run {
        this.onClientStatusChange(client, event, onlineClientUuIds.size, offlineClientUuIds.size)
      }
    }

    override fun onWhistlingNoiseStatusChange() {
      getView()?.run {
        this.onWhistlingNoiseStatusChange()
      }
    }

    override fun onMeetingStatusChange(status: AMSDKMeetingStatus) {
      getView()?.run {
        this.onMeetingStatusChange(status)
      }
    }
  }

  /**
   * No-op callback that getMediaDeviceChangeCallBack returns by default.
   */
  class DeviceChangeCallBack : AMSDKMediaDeviceChangeCallback {
    override fun onAudioOutputDeviceChanged(device: AMSDKMediaDevice) {
    }

    override fun onMediaDeviceChange(isAdd: Boolean, device: AMSDKMediaDevice) {
    }

    override fun onVideoInputDeviceChanged(device: AMSDKMediaDevice) {
    }
  }


  /**
   * Maps each audio output change to one device category and hands it to onAudioOutputChanged.
   */
  abstract class MediaDeviceChangeCallbackTemplate(private val appContext: Context) :
      AMSDKMediaDeviceChangeCallback {

    private var currentAudioDevice: AudioDeviceType? = null

    /**
     * Checked in order: Bluetooth, then USB (reported as WIRED_HEADSET), then SPEAKER_PHONE when
     * the speaker is enabled, else EARPIECE. isFirstTime is true only on the first call, because
     * every branch sets currentAudioDevice, which also means the hook below runs on every change.
     */
    override fun onAudioOutputDeviceChanged(device: AMSDKMediaDevice) {
      val isFirstTime = currentAudioDevice == null
      if (device.transportType == AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_BLUETOOTH) {
        currentAudioDevice = AudioDeviceType.BLUETOOTH
      } else if (device.transportType == AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_USB) {
        currentAudioDevice = AudioDeviceType.WIRED_HEADSET
      } else if (AMSDKDeviceManager.getInstance(appContext).isSpeakerEnabled()) {
        currentAudioDevice = AudioDeviceType.SPEAKER_PHONE
      } else {
        currentAudioDevice = AudioDeviceType.EARPIECE
      }
      currentAudioDevice?.also {
        this.onAudioOutputChanged(it, isFirstTime)
      }
    }

    override fun onMediaDeviceChange(isAdd: Boolean, device: AMSDKMediaDevice) {

    }

    override fun onVideoInputDeviceChanged(device: AMSDKMediaDevice) {

    }

    /**
     * null until the first audio output change arrives.
     */
    fun getCurAudioDevice(): AudioDeviceType? {
      return currentAudioDevice
    }

    abstract fun onAudioOutputChanged(audioDeviceType: AudioDeviceType, isFirstTimeSwitch: Boolean)
  }
}
