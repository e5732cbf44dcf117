/*
 * Drives one meeting room screen through the meeting SDK. joinMeeting obtains the meeting detail,
 * either from the join config or from the data source. It builds an SDK config from that detail
 * and the join options, starts the meeting through the base presenter, and registers the result
 * with AlilangMeetingManager. SDK callbacks reach the IMeetingView overrides below and go to the
 * attached view, to framework events for other screens, or to both. Shared state such as
 * meetingManager, publisherClient and the microphone flag lives in the base class; calls made
 * through meetingManager with ?. do nothing while it is null.
 */
package com.alibaba.meeting.detail.activity

import android.Manifest
import android.app.Activity
import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.footstone.framework.Event
import com.alibaba.meeting.AliMeetingDetailConfig
import com.alibaba.meeting.AliMeetingJoinConfig
import com.alibaba.meeting.AliMeetingUIManager
import com.alibaba.meeting.R
import com.alibaba.meeting.calendar.CalendarItem
import com.alibaba.meeting.detail.AudioDeviceType
import com.alibaba.meeting.detail.BaseMeetingPresenter
import com.alibaba.meeting.detail.IMeetingView
import com.alibaba.meeting.detail.activity.plugins.UnMuteRequestEvent
import com.alibaba.meeting.detail.activity.plugins.chat.ChatMsgManager
import com.alibaba.meeting.detail.event.ClientListChangeEvent
import com.alibaba.meeting.detail.event.ClientStateChangeEvent
import com.alibaba.meeting.detail.manager.AlilangMeetingManager
import com.alibaba.meeting.detail.utils.MeetingUtils
import com.alibaba.meeting.utils.AMUISDKLogger
import com.obravex.baseutil.Platform
import com.obravex.meeting.api.AMSDKChatMessage
import com.obravex.meeting.api.AMSDKErrorCode
import com.obravex.meeting.api.AMSDKFinishCode
import com.obravex.meeting.api.AMSDKMeetingConfig
import com.obravex.meeting.api.AMSDKMeetingStatus
import com.obravex.meeting.api.device.AMSDKDeviceManager
import com.obravex.meeting.api.member.AMSDKClientListEvent
import com.obravex.meeting.api.member.AMSDKMeetingClient
import com.obravex.meeting.api.member.AMSDKStatusEvent
import com.obravex.meeting.api.render.AMSDKEglBase
import com.obravex.permission.PermissionUtil
import com.obravex.permission.PermissonResult
import com.obravex.permission.RationaleCallBack
import com.obravex.permission.listener.PermissionListener
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Presenter of the meeting room: joins through the meeting SDK, turns SDK callbacks into
 * [IMeetingDetailView] calls and into the events the chat and member screens listen to, and
 * carries out the room's controls on the current meeting.
 */
class VideoMeetingDetailPresenter : BaseMeetingPresenter<IMeetingDetailView>(), IMeetingView {

    private val TAG = "VideoMeetingDetailPresenter"

    var meetingDetail: CalendarItem? = null

    /**
     * Set from the detail when the join starts and sent with MeetingFinishEvent; null until then.
     */
    var meetingUuid: String? = null
        private set

    /**
     * Copied from the join config in joinMeeting and read in onMeetingJoined, so the beautifier
     * opens only after the join completes.
     */
    private var openBeautifyDefault = false

    /**
     * openSaveFlowMode and closeSaveFlowMode simply forward to this presenter.
     */
    private val controlPresenter = MeetingControlPresenter()

    /**
     * Answers the base class's meetingView with this presenter, which implements IMeetingView
     * itself.
     */
    override val meetingView: IMeetingView
        get() = this

    /**
     * Passes only audio output changes to the view; onDestroy removes it from the device manager
     * before the base teardown.
     */
    override val mediaDeviceChangeCallBack = object : MediaDeviceChangeCallbackTemplate(Platform.getContext()) {
        override fun onAudioOutputChanged(audioDeviceType: AudioDeviceType, firstTime: Boolean) {
            view?.onAudioOutputChanged(audioDeviceType, firstTime)
        }
    }

    val isMaster: Boolean
        get() = publisherClient?.isMaster() ?: false

    /**
     * This and isBeautifyEnable both read false while there is no meeting manager.
     */
    val isBeautifyOpen: Boolean
        get() = meetingManager?.isBeautifierOpened() ?: false

    val isBeautifyEnable: Boolean
        get() = meetingManager?.isBeautifierAvailable() ?: false

    val isPublisherMicrophoneOn: Boolean
        get() = isMicrophoneOn

    /**
     * Returns the attribute only when it is a String; a missing manager, a missing attribute or
     * any other type gives null.
     */
    val pstnJoinPhoneNum: String?
        get() = meetingManager?.getAttribute("pstnPhoneNum") as? String

    fun publisherClient(): AMSDKMeetingClient? = publisherClient

    /**
     * Asks for the microphone, and for the camera too when the join uses video; the view gets both
     * lists.
     */
    fun meetingPermissionCheck(enableVideo: Boolean) {
        // The camera is added only for video joins, so an audio-only join asks for one permission.
        val permissions = if (enableVideo) arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        else arrayOf(Manifest.permission.RECORD_AUDIO)
        PermissionUtil.requestPermissions(object : PermissionListener {
            override fun onPermissionChecked(grantedPermissions: List<PermissonResult>, deniedPermissions: List<PermissonResult>) {
                view?.onPermissionCheckResult(grantedPermissions, deniedPermissions)
            }

            override fun onShouldShowRationale(permissions: Array<String>, callBack: RationaleCallBack) {
                // Rationale requests go straight on with the check, so no rationale is shown here.
                callBack.continueCheck()
            }
        }, *permissions)
    }

    /**
     * Joins with the config's meeting detail, or first fetches it from
     * AliMeetingUIManager.meetingDataSource when the config has none.
     */
    fun joinMeeting(activity: Activity, eglBase: AMSDKEglBase, joinConfig: AliMeetingJoinConfig) {
        // Stored before branching, so it holds this call's value on both the direct path and the
        // fetched path.
        mEglBase = eglBase
        openBeautifyDefault = joinConfig.openBeautifyDefault
        val detailConfig = joinConfig.meetingDetailConfig
        if (detailConfig != null) {
            realJoin(activity, joinConfig, detailConfig)
            return
        }
        val dataSource = AliMeetingUIManager.meetingDataSource
        // With neither a detail nor a data source there is nothing to join; the view gets the
        // generic failure, with false meaning the room is not full.
        if (dataSource == null) {
            view?.onError(activity.getString(R.string.conference_detail_failed), false)
            return
        }
        // The fetch is held in the presenter's disposables and its result handled on the main
        // thread. On success the detail is stored in the config, so a later join with that config
        // skips the fetch.
        addDisposable(dataSource.getDetailInfo(joinConfig.userId, joinConfig.meetingCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    joinConfig.meetingDetailConfig = it
                    realJoin(activity, joinConfig, it)
                }, {
                    AMUISDKLogger.e(this, TAG, "getDetailInfo failed", it)
                    // Shows the throwable's message when it has one, and the generic failure text
                    // otherwise.
                    view?.onError(it.message ?: activity.getString(R.string.conference_detail_failed), false)
                }))
    }

    private fun realJoin(activity: Activity, joinConfig: AliMeetingJoinConfig, detail: AliMeetingDetailConfig) {
        // Set before the SDK starts, so the finish event later carries this uuid.
        meetingUuid = detail.meetingUUID
        val builder = AMSDKMeetingConfig.Builder(activity.applicationContext, detail.meetingUUID)
                .withMeetingToken(detail.meetingToken)
                .withMeetingDomain(detail.meetingDomain)
                .withMemberUuid(detail.memberUUID)
                .withClientAppId(detail.meetingAppId)
                .withEglBase(eglBase)
                .withUserId(joinConfig.userId)
                .withUserName(joinConfig.userName)
                .withSupportVideo(joinConfig.enableVideo)
                .withCameraOpen(joinConfig.openCameraDefault && joinConfig.enableVideo)
                .withMuteAudio(joinConfig.muteAudioDefault)
                .withSpeakerEnabled(joinConfig.openSpeakerDefault)
                .withSecureTransport(joinConfig.securityTransport)
        // startMeeting from the base class starts the SDK meeting, and its result becomes
        // AlilangMeetingManager's current meeting manager.
        AlilangMeetingManager.getInstance().updateCurrentMeetingManager(startMeeting(activity, builder))
    }

    fun enableAudio(enable: Boolean) {
        // enable is the inverse of mute: enableAudio(true) calls muteAudio(false).
        muteAudio(!enable)
    }

    fun enableSpeaker(open: Boolean) {
        enableSpeaker(Platform.getContext(), open)
    }

    fun switchCamera() {
        switchCamera(Platform.getContext())
    }

    fun openBeautifier(open: Boolean) {
        meetingManager?.openBeautifier(open)
    }

    /**
     * false mutes every other online member; true asks each of them to unmute.
     */
    fun muteAllAudio(enable: Boolean) {
        // Only online clients are touched and the publisher is skipped; with no manager, nothing
        // happens.
        meetingManager?.getOnlineClients()?.filter { !it.isPublisher() }?.forEach {
            if (enable) it.requestAudioMute(false, null) else it.muteAudio(true, null)
        }
    }

    fun openSaveFlowMode() {
        controlPresenter.openSaveFlowMode()
    }

    fun closeSaveFlowMode() {
        controlPresenter.closeSaveFlowMode()
    }

    fun leaveMeeting() {
        leaveMeeting(false)
    }

    fun finishMeeting() {
        // Differs from leaveMeeting only in passing true to the base leaveMeeting.
        leaveMeeting(true)
    }

    /**
     * Hang-up on the loading screen: leaves whether or not the join has finished.
     */
    fun hangup() {
        leaveMeeting(false)
    }

    override fun onDestroy() {
        AMSDKDeviceManager.getInstance(Platform.getContext()).removeMediaDeviceChangeCallBack(mediaDeviceChangeCallBack)
        super.onDestroy()
    }

    private fun send(event: Event) {
        BundlePlatform.getBundleContext().sendEvent(event)
    }

    //region [IMeetingView]
    override fun onMeetingJoined() {
        if (openBeautifyDefault) {
            openBeautifier(true)
        }
        view?.onMeetingJoined()
    }

    /**
     * A quit or hang-up by this user closes the room at once; any other end shows its reason.
     */
    override fun onMeetingFinish(amsdkFinishCode: AMSDKFinishCode, msg: String?) {
        // Chat state is reset and other screens are notified before the view hears of the finish;
        // an unknown uuid is sent as an empty string.
        ChatMsgManager.onMeetingFinished()
        send(MeetingFinishEvent(meetingUuid ?: ""))
        // For example, MEETING_CANCELLED gives the host-ended text and false, so the view shows
        // it; NORMAL_QUIT gives null and true.
        val reason = when (amsdkFinishCode) {
            AMSDKFinishCode.NORMAL_QUIT, AMSDKFinishCode.HANGUP_BY_SELF -> null
            AMSDKFinishCode.MEETING_CANCELLED -> Platform.getContext().getString(R.string.meeting_finish_by_master)
            AMSDKFinishCode.HANGUP_BY_SERVER, AMSDKFinishCode.REMOVED_FROM_MEETING -> Platform.getContext().getString(R.string.meeting_removed_from_meeting)
            else -> Platform.getContext().getString(R.string.meeting_finish_network_error)
        }
        view?.onMeetingFinish(reason, reason == null)
    }

    override fun onChatMessage(msg: AMSDKChatMessage, client: AMSDKMeetingClient?) {
        // Falls back to looking up the sender by the message's origin member uuid; if no client is
        // found, or there is no manager, the message is dropped.
        val sender = client ?: meetingManager?.getClient(msg.originMemberUUID) ?: return
        view?.onChatMessage(msg, sender)
    }

    override fun onMeetingStatusChange(status: AMSDKMeetingStatus) {
        view?.onMeetingStatusChange(status)
    }

    override fun onReceiveAudioMuteRequest(requester: AMSDKMeetingClient, mute: Boolean) {
        // A mute request is obeyed at once; an unmute request only raises an event carrying the
        // requester's name.
        if (mute) {
            muteAudio(true)
        } else {
            send(UnMuteRequestEvent(MeetingUtils.getClientName(requester)))
        }
    }

    override fun onClientStatusChange(amsdkMeetingClient: AMSDKMeetingClient, amsdkStatusEvent: AMSDKStatusEvent, onlineSize: Int, offlineSize: Int) {
        // The event goes out on every status change, but the view gets the online and offline
        // counts only when a member comes online.
        send(ClientStateChangeEvent(amsdkMeetingClient, amsdkStatusEvent))
        if (amsdkStatusEvent == AMSDKStatusEvent.STATUS_ONLINE) {
            view?.onClientOnlineStatusChange(amsdkMeetingClient, amsdkStatusEvent, onlineSize, offlineSize)
        } else {
            view?.onClientStatusChange(amsdkMeetingClient, amsdkStatusEvent)
        }
    }

    override fun onClientListChange(clientList: List<AMSDKMeetingClient>, amsdkClientListEvent: AMSDKClientListEvent, onlineSize: Int, offlineSize: Int) {
        // Other screens get the event first, then this view gets the list together with the
        // counts.
        send(ClientListChangeEvent(amsdkClientListEvent, clientList))
        view?.onClientListChange(clientList, amsdkClientListEvent, onlineSize, offlineSize)
    }

    override fun onStreamStatusChange(client: AMSDKMeetingClient, isEnable: Boolean) {
        view?.onStreamStatusChange(client, isEnable)
    }

    override fun onError(errorCode: AMSDKErrorCode, errMsg: String?) {
        AMUISDKLogger.e(this, TAG, "meeting error $errorCode $errMsg")
        // The flag is true only for MEDIA_ROOM_FULL; a null message falls back to the generic
        // failure text.
        view?.onError(errMsg ?: Platform.getContext().getString(R.string.conference_detail_failed), errorCode == AMSDKErrorCode.MEDIA_ROOM_FULL)
    }

    override fun onWhistlingNoiseStatusChange() {
        view?.onWhistlingNoiseStatusChange()
    }

    override fun finishView() {
        view?.finishView()
    }
    //endregion
}
