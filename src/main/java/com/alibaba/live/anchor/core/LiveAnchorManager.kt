/*
 * Joins an anchor's live meeting and keeps the meeting manager only through a weak reference, plus
 * one shared EGL base for rendering. The callback passed to joinMeeting is built from a single
 * LiveCallBackNotifier. That notifier logs some meeting events and relays each one shown here to
 * whichever view delegate was last set with updateDelegate. A view may register before or after
 * checkAndJoinLive. If it registers once the meeting is already joined, it is told onMeetingJoined
 * straight away. A new join is skipped when the held manager already reports the same meeting id
 * in a joining, joined or rejoining state.
 */
package com.alibaba.live.anchor.core

import android.content.Context
import android.util.Log
import com.alibaba.cloudmeeting.live.common.data.LiveDetailData
import com.alibaba.footstone.extension.BundlePlatform
import com.obravex.baseutil.Platform
import com.obravex.common.log.Logger
import com.obravex.meeting.api.AMSDKChatMessage
import com.obravex.meeting.api.AMSDKErrorCode
import com.obravex.meeting.api.AMSDKFinishCode
import com.obravex.meeting.api.AMSDKMeetingConfig
import com.obravex.meeting.api.AMSDKMeetingManager
import com.obravex.meeting.api.AMSDKMeetingStatus
import com.obravex.meeting.api.logger.AMSDKLoggerPrinter
import com.obravex.meeting.api.member.AMSDKClientListEvent
import com.obravex.meeting.api.member.AMSDKMeetingClient
import com.obravex.meeting.api.member.AMSDKStatusEvent
import com.obravex.meeting.api.render.AMSDKEglBase
import com.obravex.thanosapiservice.user.IUserService
import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

object LiveAnchorManager {
    private const val TAG = "LiveAnchorManager"

    /**
     * 当前加入的会议实例，弱引用持有
     **/
    internal var liveManager by InstanceDelegate()

    /**
     * Created on the first getEglBase call and reused by every later join.
     */
    private var eglBase: AMSDKEglBase? = null

    /**
     * Created on first access; one notifier serves every join, so the delegate it holds can
     * outlive a single meeting.
     */
    internal val liveCallBakNotifier by lazy { LiveCallBackNotifier() }

    /**
     * Sits between the meeting callbacks and the current screen: it is itself the IMeetingView
     * handed out by getMeetingView, and relays to a swappable delegate; with no delegate set,
     * events are only logged or dropped.
     */
    class LiveCallBackNotifier : IMeetingView, MeetingViewProvider {

        private var meetingViewDelegate: IMeetingView? = null

        /**
         * Replaces the delegate, and null detaches it. If the held meeting is already joined or
         * rejoining, the new delegate gets onMeetingJoined at once, because that event has already
         * passed. A meeting still in STATUS_JOINING is not replayed here; its own onMeetingJoined
         * reaches the delegate later.
         */
        fun updateDelegate(delegate: IMeetingView?) {
            meetingViewDelegate = delegate
            val client = liveManager ?: return
            if (client.getStatus() == AMSDKMeetingStatus.STATUS_REJOINING || client.getStatus() == AMSDKMeetingStatus.STATUS_JOINED) {
                meetingViewDelegate?.onMeetingJoined()
            }
        }

        override fun onMeetingJoined() {
            Logger.debug("LiveAnchor", "LiveAnchorManager", "onMeetingJoined")
            // Publisher video is enabled before the delegate is notified, and this happens even
            // when no delegate is set.
            liveManager?.getPublisherClient()?.enableVideo(true, null)
            meetingViewDelegate?.onMeetingJoined()
        }

        override fun onStreamStatusChange(client: AMSDKMeetingClient, streamActive: Boolean) {
            Logger.debug("LiveAnchor", "LiveAnchorManager", "onStreamStatusChange")
            meetingViewDelegate?.onStreamStatusChange(client, streamActive)
        }

        override fun onMeetingFinish(code: AMSDKFinishCode, reason: String?) {
            Logger.debug("LiveAnchor", "LiveAnchorManager", "onMeetingFinish $code $reason")
            meetingViewDelegate?.onMeetingFinish(code, reason)
        }

        override fun onChannelMessage(msg: String) {
            meetingViewDelegate?.onChannelMessage(msg)
        }

        override fun onError(code: AMSDKErrorCode, reason: String?) {
            Logger.debug("LiveAnchor", "LiveAnchorManager", "onError $code $reason")
            meetingViewDelegate?.onError(code, reason)
        }

        override fun onClientListChange(
            list: List<AMSDKMeetingClient>,
            event: AMSDKClientListEvent,
            onlineCount: Int,
            offlineCount: Int,
        ) {
            meetingViewDelegate?.onClientListChange(list, event, onlineCount, offlineCount)
        }

        /**
         * Returns the notifier itself, not the delegate, so events pass through the logging and
         * forwarding above.
         */
        override fun getMeetingView(): IMeetingView {
            return this
        }

        override fun onChatMessage(msg: AMSDKChatMessage, client: AMSDKMeetingClient?) {
            meetingViewDelegate?.onChatMessage(msg, client)
        }

        override fun onReceiveAudioMuteRequest(requester: AMSDKMeetingClient, mute: Boolean) {
            meetingViewDelegate?.onReceiveAudioMuteRequest(requester, mute)
        }

        override fun onClientStatusChange(
            client: AMSDKMeetingClient,
            event: AMSDKStatusEvent,
            onlineCount: Int,
            offlineCount: Int,
        ) {
            meetingViewDelegate?.onClientStatusChange(client, event, onlineCount, offlineCount)
        }

        override fun onWhistlingNoiseStatusChange() {
            meetingViewDelegate?.onWhistlingNoiseStatusChange()
        }

        override fun onMeetingStatusChange(status: AMSDKMeetingStatus) {
            meetingViewDelegate?.onMeetingStatusChange(status)
        }

        override fun finishView() {
            meetingViewDelegate?.finishView()
        }

        /**
         * Handed to joinMeeting in checkAndJoinLive, with this notifier as its view provider.
         */
        internal val meetingCallBack =
            BaseMeetingPresenter.DelegateMeetingCallBack(this@LiveCallBackNotifier, null)
    }

    /**
     * 获取EglBase实例，单例，内部维护。
     */
    fun getEglBase(): AMSDKEglBase {
        return eglBase ?: AMSDKEglBase().also {
            eglBase = it
        }
    }

    /**
     * 若已在同一会议中（加入中/已加入/重连中）则直接返回，否则加入直播会议
     */
    fun checkAndJoinLive(context: Context, detail: LiveDetailData) {
        // Read once into a local, because the weakly backed property may turn null between reads.
        val manager = liveManager
        // Example: the held manager's meetingId equals the detail's meetingUUID and its status is
        // STATUS_JOINED, so the method returns without joining again. A different id, or the same
        // id in any other status, falls through to a new join.
        if (manager != null && manager.getAttribute("meetingId") == detail.liveInfo.meetingUUID) {
            val status = manager.getStatus()
            if (status == AMSDKMeetingStatus.STATUS_JOINING || status == AMSDKMeetingStatus.STATUS_JOINED || status == AMSDKMeetingStatus.STATUS_REJOINING) {
                return
            }
        }

        // The user id for the config comes from the global user service.
        val userAccount = BundlePlatform.getBundleContext()
            .getGlobalService(IUserService::class.java)
            .userAccount

        val amsdkMeetingManager = AMSDKMeetingManager.getInstance()

        // liveInfo must be non-null; otherwise the !! throws before any join starts.
        val builder = AMSDKMeetingConfig.Builder(context, detail.liveInfo!!.meetingUUID)
            .withMeetingToken(detail.liveInfo!!.meetingToken)
            .withMeetingDomain(detail.liveInfo!!.meetingDomain)
            .withMemberUuid(detail.liveInfo!!.memberUUID)
            .withClientAppId(detail.liveInfo!!.meetingAppId)
            .withEglBase(getEglBase())
            .withUserId(userAccount)
            .withSpeakerEnabled(false)
            .withSupportVideo(true)
        // The app version and platform name go to the SDK under the extraEventParams option.
        val eventParams = HashMap<String, Any>()
        eventParams["appVersion"] = Platform.getVersionName()
        eventParams["appName"] = Platform.getPlatformName()
        builder.withOption("extraEventParams", eventParams)
        // Passes a fixed 1280 by 720 size through the force_video options.
        builder.withOption("force_video_height", 720).withOption("force_video_width", 1280)
        // Stored before joinMeeting, so callbacks that arrive during the join, and updateDelegate,
        // already see this manager.
        liveManager = amsdkMeetingManager
        amsdkMeetingManager.joinMeeting(builder.build(), liveCallBakNotifier.meetingCallBack)
    }

    /**
     * 日志输出Printer
     */
    private class LiveLoggerPrinter : AMSDKLoggerPrinter {
        override fun printInfo(tag: String, msg: String) {
            Log.i("LiveMeeting.$tag", msg)
        }

        override fun printDebug(tag: String, msg: String) {
            Log.d("LiveMeeting.$tag", msg)
        }

        override fun printWarn(tag: String, msg: String) {
            Log.w("LiveMeeting.$tag", msg)
        }

        override fun printError(tag: String, msg: String, throwable: Throwable?) {
            Log.e("LiveMeeting.$tag", msg, throwable)
        }

        override fun event(module: String, event: String, params: Map<String, String>?) {}
    }

    /**
     * Property delegate behind liveManager: it holds the manager only weakly, so this singleton
     * object does not keep it alive by itself.
     */
    private class InstanceDelegate {
        //弱引用持有会议实例
        private var weakReference: WeakReference<AMSDKMeetingManager>? = null

        operator fun getValue(
            holder: LiveAnchorManager,
            property: KProperty<*>,
        ): AMSDKMeetingManager? {
            return weakReference?.get()
        }

        operator fun setValue(
            holder: LiveAnchorManager,
            property: KProperty<*>,
            impl: AMSDKMeetingManager?,
        ) {
            // Assigning null clears the reference instead of wrapping null.
            weakReference = if (impl == null) null else WeakReference(impl)
        }
    }
}
