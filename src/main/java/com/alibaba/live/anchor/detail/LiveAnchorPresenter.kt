/*
 * Runs the host side of a live broadcast screen: it reads the live detail from the launching
 * Intent, checks camera and microphone permissions, starts or joins the meeting, and tells the
 * server when the live starts or ends. The inner DelegateMeetingView is registered with
 * LiveAnchorManager's callback notifier and is also returned by getMeetingView. It turns meeting
 * SDK callbacks into LiveAnchorView calls with localized messages. initData must run first,
 * because startLive, syncLiveStartStatusToServer and endLive dereference liveDetail with !!. When
 * startLive finds no joined meeting, it sets a flag on the delegate so that onMeetingJoined later
 * reports the start to the server.
 */
package com.alibaba.live.anchor.detail

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat

import com.alibaba.cloudmeeting.live.common.data.LiveDetailData
import com.alibaba.cloudmeeting.live.common.data.LiveStatusEnum
import com.alibaba.cloudmeeting.live.common.event.LiveStatusChangedEvent
import com.alibaba.cloudmeeting.live.common.widget.LiveTitleBar
import com.alibaba.cloudmeeting.live.gift.LiveGiftManager
import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.live.anchor.R
import com.alibaba.live.anchor.core.BaseMeetingPresenter
import com.alibaba.live.anchor.core.IMeetingView
import com.alibaba.live.anchor.core.LiveAnchorManager
import com.alibaba.live.anchor.repository.AnchorRepository
import com.alibaba.live.anchor.repository.createLiveNetworkRepository
import com.alipay.android.phone.mrpc.core.NetworkUtils
import com.obravex.baseutil.Platform
import com.obravex.common.log.Logger
import com.obravex.meeting.api.AMSDKChatMessage
import com.obravex.meeting.api.AMSDKErrorCode
import com.obravex.meeting.api.AMSDKFinishCode
import com.obravex.meeting.api.AMSDKMeetingStatus
import com.obravex.meeting.api.member.AMSDKClientListEvent
import com.obravex.meeting.api.member.AMSDKMeetingClient
import com.obravex.meeting.api.member.AMSDKStatusEvent
import com.obravex.permission.PermissionUtil
import com.obravex.permission.PermissonResult
import com.obravex.permission.listener.DefaultListener
import com.obravex.uiskeleton.util.ErrorMsgUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LiveAnchorPresenter : BaseMeetingPresenter<LiveAnchorView>() {
    /**
     * Created lazily with no target; attachView sets its delegate, so callbacks that arrive before
     * then are dropped by the null-safe calls.
     */
    private val delegateMeetingView by lazy { DelegateMeetingView(null) }
    /**
     * Starts with empty names, END status and the creation time. initData and a successful start
     * overwrite its fields, and the private setter means only this presenter can replace the
     * object.
     */
    var titleBarViewModel = LiveTitleBar.LiveTitleData("", "", LiveStatusEnum.END.code, System.currentTimeMillis())
        private set

    var liveDetail: LiveDetailData? = null
        private set

    /**
     * Returns true only when the Intent carries a non-empty UUID and a LiveDetailData. The detail
     * is applied even without a UUID: with a UUID of "" and a valid detail, the title bar is
     * filled and gifts are synced, but the result is false.
     */
    fun initData(context: Context, intent: Intent): Boolean {
        val uuid = intent.getStringExtra(EXTRA_UUID)
        val serializableExtra = intent.getSerializableExtra(EXTRA_DETAIL)
        // The safe cast leaves liveDetail null for a missing or wrongly typed extra, which makes
        // the method return false.
        liveDetail = serializableExtra as? LiveDetailData
        liveDetail?.let {
            initTitleBarViewModel(it)
            // 预先获取礼物信息
            LiveGiftManager.syncGift(it.liveUUID)
        }
        return !uuid.isNullOrEmpty() && liveDetail != null
    }

    private fun initTitleBarViewModel(detail: LiveDetailData) {
        titleBarViewModel.anchorName = detail.creatorName
        titleBarViewModel.title = detail.liveName
        // An ongoing live shows the time it actually started; any other status shows the booked
        // time.
        titleBarViewModel.startTime = if (detail.liveStatus == LiveStatusEnum.ONGOING.code) {
            detail.liveInfo.startTime
        } else {
            detail.liveInfo.bookTime
        }
        titleBarViewModel.liveStatus = detail.liveStatus
    }

    fun getLiveStartTime(): Long {
        // Falls back to the current time when no detail was loaded.
        return liveDetail?.liveBookTime ?: System.currentTimeMillis()
    }

    override fun attachView(v: LiveAnchorView) {
        super.attachView(v)
        // Points the delegate at the new view and registers the delegate with the manager so SDK
        // events reach it.
        delegateMeetingView.delegate = v
        LiveAnchorManager.liveCallBakNotifier.updateDelegate(delegateMeetingView)
    }

    fun startCheckPermission() {
        PermissionUtil.requestPermissions(object : DefaultListener() {
            override fun onPermissionChecked(granted: MutableList<PermissonResult>?, denied: MutableList<PermissonResult>?) {
                // A null denied list counts the same as an empty one, so both permissions are
                // treated as granted.
                if (denied.isNullOrEmpty()) {
                    view?.onPermissionGranted()  // 权限检查通过
                } else {
                    val context = Platform.getContext()
                    // The tip comes from re-checking each permission with the system, not from the
                    // denied list.
                    view?.onPermissionDenied(context
                            .getString(getNoPermissionTip(context)))
                }
            }
        }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    fun startLive(context: Context) {
        // Prefers the manager held by the base presenter, then the shared one from
        // LiveAnchorManager.
        val meetingManager = getMeetingManager() ?: LiveAnchorManager.liveManager
        // meetingManager不为空 && 直播间SDK未销毁 && 已经创建过会议/重新加入会议，直接打开摄像头并通知服务端开始直播
        if (meetingManager != null && (meetingManager.getStatus() == AMSDKMeetingStatus.STATUS_JOINED ||
                        meetingManager.getStatus() == AMSDKMeetingStatus.STATUS_REJOINING)) {
            // The meeting is already joined, so this only turns on video and reports the start,
            // with no rejoin.
            meetingManager.getPublisherClient()?.enableVideo(true, null)
            syncLiveStartStatusToServer()
        } else {
            // 非直播间SDK未销毁 || 未创建会议/加入会议
            delegateMeetingView.startLiveWhenJoined()
            // Throws if initData did not load a detail.
            LiveAnchorManager.checkAndJoinLive(context, liveDetail!!)
        }
    }

    private fun syncLiveStartStatusToServer() {
        val iAnchorRepository = createLiveNetworkRepository(AnchorRepository::class.java)
        val liveUUID = liveDetail!!.liveUUID
        // retry(3) resubscribes up to three times on error, so at most four requests are sent. A
        // null password is sent as an empty string, and results are observed on the main thread
        // because they touch the view.
        addDisposable(iAnchorRepository.startLive(liveUUID, (liveDetail!!.password ?: "")).subscribeOn(Schedulers.io()).retry(3).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // The title bar time becomes the local time of the success, not a time from the
            // server.
            titleBarViewModel.startTime = System.currentTimeMillis()
            titleBarViewModel.liveStatus = LiveStatusEnum.ONGOING.code
            view?.onLiveStarted()
        }, {
            view?.onLiveStartFailed(ErrorMsgUtil.getErrorMsg(it))
        }))
    }

    override fun getMeetingView(): IMeetingView? {
        return delegateMeetingView
    }

    fun isLiveOnGoing(): Boolean {
        // Reads only the status loaded from the Intent; a successful start updates
        // titleBarViewModel, not liveDetail.
        return liveDetail != null && liveDetail?.liveStatus == LiveStatusEnum.ONGOING.code
    }

    fun isBeautifierAvailable(): Boolean {
        // With no manager, the beautifier counts as available but closed (see isBeautifierOpened).
        return getMeetingManager()?.isBeautifierAvailable() ?: true
    }

    fun isBeautifierOpened(): Boolean {
        return getMeetingManager()?.isBeautifierOpened() ?: false
    }

    fun openBeautifier(open: Boolean) {
        // The request is ignored unless the base presenter reports the meeting as joined.
        if (isMeetingJoined()) {
            getMeetingManager()?.openBeautifier(open)
        }
    }

    fun endLive() {
        val iAnchorRepository = createLiveNetworkRepository(AnchorRepository::class.java)
        val liveUUID = liveDetail!!.liveUUID
        // Success and failure do the same thing: they broadcast a status change for this live and
        // end the view. So the screen still closes after four failed end requests.
        addDisposable(iAnchorRepository.endLive(liveUUID).retry(3).observeOn(AndroidSchedulers.mainThread()).subscribe({
            BundlePlatform.getBundleContext().sendEvent(LiveStatusChangedEvent(liveDetail?.liveUUID))
            view?.onLiveEnded()
        }, {
            BundlePlatform.getBundleContext().sendEvent(LiveStatusChangedEvent(liveDetail?.liveUUID))
            view?.onLiveEnded()
        }))
    }

    fun getBgUrl(): String? {
        return liveDetail?.liveInfo?.backgroundImg
    }

    private fun getNoPermissionTip(context: Context): Int {
        val noRecord = ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED
        val noCamera = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
        // Both permissions missing, or neither missing, gives the general message; exactly one
        // missing gives its specific message.
        return when {
            noRecord && noCamera -> R.string.live_anchor_permission_error
            noRecord -> R.string.live_anchor_permission_error_microphone
            noCamera -> R.string.live_anchor_permission_error_camera
            else -> R.string.live_anchor_permission_error
        }
    }

    companion object {
        private const val TAG = "LiveAnchorPresenter"
        private const val EXTRA_UUID = "liveUUID"
        private const val EXTRA_DETAIL = "detail"
    }

    /**
     * Adds beautifier setup, the pending start and message mapping before forwarding to the
     * delegate. Callbacks with empty bodies drop those events.
     */
    private inner class DelegateMeetingView(delegate: LiveAnchorView?) : IMeetingView {
        var delegate: LiveAnchorView? = delegate
        private var meetingId: String? = null
        private var startLiveWhenJoined: Boolean = false
        /**
         * The beautifier state applied on join; it stays true unless setOpenBeautifyWhileJoined
         * changes it.
         */
        private var openBeautifyDefault: Boolean = true

        fun updateMeetingUuid(uuid: String) {
            this.meetingId = uuid
        }

        fun setOpenBeautifyWhileJoined(open: Boolean) {
            openBeautifyDefault = open
        }

        fun startLiveWhenJoined() {
            this.startLiveWhenJoined = true
        }

        override fun onMeetingJoined() {
            Logger.debug("LiveAnchor", TAG, "onMeetingJoined")
            getMeetingManager()?.let {
                // Touches the beautifier only when the device supports it.
                if (it.isBeautifierAvailable()) {
                    it.openBeautifier(openBeautifyDefault)
                }
            }
            // Set by startLive when it had to join first; this method does not clear it.
            if (startLiveWhenJoined) {
                syncLiveStartStatusToServer()
            }
            delegate?.onMeetingJoined()
        }

        override fun onMeetingStatusChange(status: AMSDKMeetingStatus) {
            delegate?.onMeetingStatusChange(status)
        }

        override fun onMeetingFinish(code: AMSDKFinishCode, reason: String?) {
            Logger.debug("LiveAnchor", TAG, "onMeetingFinish $code $reason")
            // Starts as the no-network message, so codes not listed below also report that text;
            // NORMAL_QUIT reports no text.
            var errorMsgRes = R.string.live_anchor_no_network
            // For example, MEETING_CANCELLED maps to the cancel message and HANGUP_BY_SELF to the
            // hang-up message.
            when (code) {
                AMSDKFinishCode.NORMAL_QUIT -> {
                    errorMsgRes = 0
                    // A normal quit closes the view, then still reaches onMeetingFinish with no
                    // text.
                    delegate?.finishView()
                }
                AMSDKFinishCode.SIGNALING_ERROR, AMSDKFinishCode.SIGNALING_CONNECT_FAILED, AMSDKFinishCode.ICE_CONNECT_FAILED -> errorMsgRes = R.string.live_anchor_no_network
                AMSDKFinishCode.HANGUP_BY_SELF -> errorMsgRes = R.string.live_anchor_video_hang_up_by_join
                AMSDKFinishCode.HANGUP_BY_SERVER, AMSDKFinishCode.REMOVED_FROM_MEETING -> errorMsgRes = R.string.live_anchor_error_kick
                AMSDKFinishCode.MEETING_CANCELLED -> errorMsgRes = R.string.live_anchor_error_cancel
                else -> {
                }
            }
            // 0 marks "no message", since valid Android resource IDs are nonzero.
            if (0 != errorMsgRes) {
                delegate?.onMeetingFinish(Platform.getContext().getString(errorMsgRes), false)
            } else {
                delegate?.onMeetingFinish(null, false)
            }
        }

        override fun finishView() {
            delegate?.finishView()
        }

        override fun onError(code: AMSDKErrorCode, reason: String?) {
            Logger.debug("LiveAnchor", TAG, "onError $code $reason")
            val context = Platform.getContext()
            // With no network, the no-network text is sent whatever the code; otherwise timeout
            // and permission codes get their own text and all others the default. The second
            // argument is true only for MEDIA_ROOM_FULL.
            delegate?.onError(if (NetworkUtils.isNetworkAvailable(context)) {
                context.getString(when (code) {
                    AMSDKErrorCode.JOIN_MEETING_TIMEOUT -> R.string.live_anchor_error_join_timeout
                    AMSDKErrorCode.PERMISSION_NOT_GRANTED ->
                        getNoPermissionTip(context)
                    else -> R.string.live_anchor_error_default
                })
            } else {
                context.getString(R.string.live_anchor_no_network)
            }, code == AMSDKErrorCode.MEDIA_ROOM_FULL)
        }

        override fun onChannelMessage(msg: String) {
        }

        override fun onChatMessage(msg: AMSDKChatMessage, client: AMSDKMeetingClient?) {
        }

        override fun onClientListChange(list: List<AMSDKMeetingClient>, event: AMSDKClientListEvent, onlineCount: Int, offlineCount: Int) {
        }

        override fun onClientStatusChange(client: AMSDKMeetingClient, event: AMSDKStatusEvent, onlineCount: Int, offlineCount: Int) {
        }

        override fun onReceiveAudioMuteRequest(requester: AMSDKMeetingClient, mute: Boolean) {
        }

        override fun onStreamStatusChange(client: AMSDKMeetingClient, streamActive: Boolean) {

        }

        override fun onWhistlingNoiseStatusChange() {
        }
    }
}
