/*
 * Runs the anchor's side of a live broadcast: it loads the live data, shows a pre-start screen,
 * and switches to the live screen once the presenter reports that the live has started.
 * LiveAnchorPresenter holds the data and the meeting, and calls back into this activity through
 * the LiveAnchorView callbacks. The activity owns a screen wake lock, the camera preview view and
 * the interactive controller, and releases them in onDestroy. The permission check runs from
 * onResume, and the camera preview is attached once the meeting is joined.
 */
package com.alibaba.live.anchor.detail

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.os.PowerManager
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.cloudmeeting.live.common.data.LiveStatusEnum
import com.alibaba.cloudmeeting.live.common.share.LiveShareFragment
import com.alibaba.cloudmeeting.live.common.utils.bindLivePageGg
import com.alibaba.cloudmeeting.live.common.widget.CountDownTextView
import com.alibaba.cloudmeeting.live.common.widget.LiveTitleBar
import com.alibaba.live.anchor.R
import com.alibaba.live.anchor.utils.buildLiveAgreement
import com.alibaba.live.anchor.widget.LiveActionButton
import com.obravex.imgcache.ui.RetryableDraweeWrapperView
import com.obravex.meeting.api.render.AMSDKScalingType
import com.obravex.meeting.api.render.AMSDKTextureRenderView
import com.obravex.skeleton.observeClick
import com.obravex.uikit.util.StatusBarUtil
import com.obravex.uikit.util.ToastUtils
import com.obravex.uikit.widget.fragmentdialog.AlertDialogFragment
import com.obravex.uikit.widget.fragmentdialog.ConfirmDialogFragment
import com.obravex.uikit.widget.fragmentdialog.LoadingDialogFragment
import com.obravex.uiskeleton.baseui.BaseActivity

/**
 * 直播主播端
 */
class LiveAnchorActivity : BaseActivity(), LiveAnchorView {

    companion object {
        const val TAG = "LiveAnchorPage"
    }

    /**
     * Created on first access. It is used from onCreate onward and receives this activity as its
     * view through attachView.
     */
    internal val anchorPresenter by lazy {
        LiveAnchorPresenter()
    }

    /**
     * Not reference-counted. Each onResume acquires it again, and the single release in onDestroy
     * frees it however many times it was acquired.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Built lazily because it needs both liveDetail, which is filled by initData, and the title
     * bar view, which exists only after setContentView.
     */
    private val anchorInteractiveController by lazy {
        AnchorInteractiveController(anchorPresenter.liveDetail, findViewById(R.id.liveTitleBar))
    }

    /**
     * Camera preview surface. It is rebuilt only when it is missing or has been released; see
     * initFocusView.
     */
    private var focusRenderView: AMSDKTextureRenderView? = null
    private var isPermissionGranted = false
    /**
     * Set only when the permission-denied alert is shown. While it is non-null, onResume does not
     * start another permission check.
     */
    private var premissionConfirmDialog: AlertDialogFragment? = null

    override fun getPageName(): String = TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_anchor)
        StatusBarUtil.makeFullScreen(this)
        window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        )
        // If the intent has no usable live data, the page closes before any view is bound or any
        // wake lock is created.
        if (!anchorPresenter.initData(this, intent)) {
            finish()
            return
        }
        anchorPresenter.attachView(this)
        findViewById<LiveTitleBar>(R.id.liveTitleBar).setData(anchorPresenter.titleBarViewModel)
        findViewById<LiveTitleBar>(R.id.liveTitleBar).resetAutoCountDown()
        findViewById<LiveTitleBar>(R.id.liveTitleBar).setIsAudience(false)
        findViewById<LiveTitleBar>(R.id.liveTitleBar).setCloseClickListener(View.OnClickListener {
            askConfirmLeave()
        })
        bindLivePageGg(findViewById<RetryableDraweeWrapperView>(R.id.liveBackground), anchorPresenter.getBgUrl())
        // For a live that is already ongoing, the started content is built, but the not-started
        // layout is what is shown. The started layout becomes visible only after onLiveStarted.
        if (anchorPresenter.liveDetail?.liveStatus == LiveStatusEnum.ONGOING.code) {
            initLiveOnGoingLayout()
            showLiveNoStartLayout()
            initLiveNotStartLayout()
        } else {
            initLiveNotStartLayout()
            showLiveNoStartLayout()
        }
        initWakeLock()
    }

    private fun initWakeLock() {
        val pm = getSystemService(Context.POWER_SERVICE) as? PowerManager
        // FULL_WAKE_LOCK keeps the screen and CPU on. The cast is nullable, so a missing service
        // simply leaves wakeLock null.
        wakeLock = pm?.newWakeLock(PowerManager.FULL_WAKE_LOCK, "AliCloudMeeting:live")
        wakeLock?.setReferenceCounted(false)
    }

    private fun initLiveOnGoingLayout() {
        // The childCount guard adds the controller's content and binds the scroll-clean view only
        // once, even though onLiveStarted calls this method again.
        if (findViewById<FrameLayout>(R.id.liveStartedLayout).childCount <= 0) {
            findViewById<FrameLayout>(R.id.liveStartedLayout).addView(
                    anchorInteractiveController.generateViewContent(this)
            )
            anchorInteractiveController.bindScrollCleanAction(
                    findViewById(R.id.scrollCleanView)
            )
        }
        findViewById<ImageView>(R.id.menuSwitchCamera).observeClick {
            anchorPresenter.switchCamera(this)
        }
        findViewById<ImageView>(R.id.menuSwitchBeautify).observeClick {
            // The button's selected state stands for whether the beautifier is on. A click asks
            // for the opposite state and then mirrors it on the button.
            val isSelected = findViewById<ImageView>(R.id.menuSwitchBeautify).isSelected
            anchorPresenter.openBeautifier(!isSelected)
            findViewById<ImageView>(R.id.menuSwitchBeautify).isSelected = !isSelected
        }
        findViewById<ImageView>(R.id.menuShareLive).observeClick {
            anchorPresenter.liveDetail?.let {
                LiveShareFragment().setLiveDetail(it)
                        .safeShow(this, "share_live")
            }
        }
    }

    private fun initLiveNotStartLayout() {
        val txtAgreement = findViewById<TextView>(R.id.txtLiveAgreementAlert)
        txtAgreement.buildLiveAgreement(R.string.live_anchor_agreement_alert)
        // The watch password is shown only when the live requires one and the password text is
        // non-empty. A null liveDetail counts as no password.
        val watchPwd = anchorPresenter.liveDetail?.liveInfo?.password
        val needPwd = anchorPresenter.liveDetail?.needPassword() ?: false
        if (!TextUtils.isEmpty(watchPwd) && needPwd) {
            findViewById<TextView>(R.id.txtWatchPassword).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtWatchPassword).text =
                    getString(R.string.live_anchor_watch_password, watchPwd)
        } else {
            findViewById<TextView>(R.id.txtWatchPassword).visibility = View.GONE
        }

        findViewById<LiveActionButton>(R.id.btnStartLive).observeClick {
            // The button is disabled and shows a spinner until onLiveStarted replaces the layout
            // or onLiveStartFailed restores the button. This prevents duplicate start requests.
            findViewById<LiveActionButton>(R.id.btnStartLive).isEnabled = false
            findViewById<LiveActionButton>(R.id.btnStartLive).startLoading()
            anchorPresenter.startLive(this)
        }

        findViewById<ImageView>(R.id.noStartMenuShareLive).observeClick {
            anchorPresenter.liveDetail?.let {
                LiveShareFragment().setLiveDetail(it)
                        .safeShow(this, "share_live")
            }
        }
    }

    private fun showLiveOnGoingLayout() {
        findViewById<View>(R.id.liveNoStartLayout).visibility = View.GONE
        findViewById<FrameLayout>(R.id.liveStartedLayout).visibility = View.VISIBLE
        // The countdown to the scheduled start is no longer needed once the live runs, and the
        // audience count becomes visible.
        findViewById<CountDownTextView>(R.id.txtRemainingTime).cancelCountDown()
        findViewById<LiveTitleBar>(R.id.liveTitleBar).showAudienceNum(true)
    }

    private fun showLiveNoStartLayout() {
        findViewById<View>(R.id.liveNoStartLayout).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.liveStartedLayout).visibility = View.GONE
        findViewById<LiveTitleBar>(R.id.liveTitleBar).showAudienceNum(false)
        // Counts down toward the presenter's start time while the pre-start screen is shown.
        findViewById<CountDownTextView>(R.id.txtRemainingTime).startCountDown(
                anchorPresenter.getLiveStartTime()
        )
    }

    override fun onResume() {
        super.onResume()
        wakeLock?.acquire()
        // Before permission is granted, the check runs on each resume unless the denial alert is
        // already up. After permission is granted, a resume only reattaches the preview if the
        // meeting is joined.
        if (!isPermissionGranted) {
            if (premissionConfirmDialog == null) {
                anchorPresenter.startCheckPermission()
            }
        } else {
            checkMeetingJoined()
        }
    }

    override fun onPermissionGranted() {
    }

    override fun onLiveEnded() {
        finish()
    }

    override fun onLiveStarted() {
        // The title bar is refreshed with the presenter's current view model and starts its own
        // countdown, which onCreate had reset.
        findViewById<LiveTitleBar>(R.id.liveTitleBar).setIsAudience(false)
        findViewById<LiveTitleBar>(R.id.liveTitleBar).setData(anchorPresenter.titleBarViewModel)
        findViewById<LiveTitleBar>(R.id.liveTitleBar).startAutoCountDown()
        initLiveOnGoingLayout()
        showLiveOnGoingLayout()
        anchorInteractiveController.checkShowScrollCleanToast()
        // Attaches the camera preview now that publishing has begun. If a preview is still alive,
        // this does nothing.
        initFocusView()
        // The beautifier button appears only when the presenter reports the feature is available,
        // and its selected state is synced to the current beautifier state.
        if (anchorPresenter.isBeautifierAvailable()) {
            findViewById<ImageView?>(R.id.menuSwitchBeautify)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.menuSwitchBeautify)?.isSelected = anchorPresenter.isBeautifierOpened()
        } else {
            findViewById<ImageView?>(R.id.menuSwitchBeautify)?.visibility = View.GONE
        }
    }

    override fun onLiveStartFailed(msg: String?) {
        // Reverses the loading state set in the start-button click so the anchor can try again.
        // The message is shown only if one is given.
        findViewById<LiveActionButton>(R.id.btnStartLive).stopLoading()
        findViewById<LiveActionButton>(R.id.btnStartLive).isEnabled = true
        msg?.let {
            ToastUtils.showToast(this, it)
        }
    }

    private fun checkMeetingJoined() {
        if (anchorPresenter.isMeetingJoined()) {
            initFocusView()
        }
    }

    private fun initFocusView() {
        // The check returns early only for an existing, unreleased view. A null view or a released
        // one falls through and is replaced.
        if (focusRenderView?.isReleased() == false) {
            return
        }
        // Old render views are cleared so the container holds only the new preview.
        findViewById<FrameLayout>(R.id.previewContainer).removeAllViews()
        focusRenderView = AMSDKTextureRenderView(this)
        // The view must be initialised with the presenter's shared EGL context before it is handed
        // to the publisher client as a render target.
        focusRenderView?.init(anchorPresenter.getEglBase())
        focusRenderView?.setMirror(false)
        focusRenderView?.setScalingType(AMSDKScalingType.SCALE_ASPECT_FIT)
        focusRenderView?.id = View.generateViewId()
        findViewById<FrameLayout>(R.id.previewContainer).addView(focusRenderView)
        // If there is no meeting manager or publisher client, the view is added but nothing
        // renders into it.
        val client = anchorPresenter.getMeetingManager()?.getPublisherClient()
        client?.enableVideo(true, null)
        client?.addRenderView(focusRenderView)
    }

    private fun askConfirmLeave() {
        // Confirmation is asked only while the live screen is visible and the meeting is joined.
        // In every other case, leaving just closes the page.
        if (findViewById<FrameLayout>(R.id.liveStartedLayout).visibility == View.VISIBLE
                && anchorPresenter.isMeetingJoined()) {
            ConfirmDialogFragment()
                    .setTitle(getString(R.string.live_anchor_leave_confirm_title))
                    .setMessage(getString(R.string.live_anchor_leave_confirm_summary))
                    .setLeftBtnText(getString(R.string.live_anchor_leave_confirm_leave))
                    .setLeftClickListener(View.OnClickListener {
                        anchorPresenter.endLive()
                        // Returning false removes the idle handler after one run, so the loading
                        // dialog is shown once, after the queue drains from endLive.
                        Looper.myQueue().addIdleHandler {
                            LoadingDialogFragment().safeShow(this, "loading")
                            false
                        }
                    })
                    .setRightBtnText(getString(R.string.live_anchor_leave_confirm_cancel))
                    .safeShow(this, "leave_confirm")
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        // Back follows the same leave path as the title bar's close button, so the system back
        // action does not close the page directly.
        askConfirmLeave()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A single release is enough because the wake lock is not reference-counted.
        wakeLock?.release()
        anchorInteractiveController.leaveLive()
        anchorPresenter.onDestroy()
    }

    override fun onMeetingFinish(finishNotice: String?, userAction: Boolean) {
        // Only a finish the user did not trigger and that has a notice shows an alert, and closing
        // that alert finishes the page. Other finishes do nothing here.
        if (!userAction && finishNotice != null) {
            AlertDialogFragment()
                    .setInfo(finishNotice)
                    .setButtonText(getString(R.string.common_confirm))
                    .setOnClickListener(View.OnClickListener {
                        finish()
                    })
                    .safeShow(this, "finish_confirm")
        }
    }

    override fun onError(errorMsg: String, roomFull: Boolean) {
        // Any error is shown in a blocking alert, and confirming it closes the page.
        AlertDialogFragment()
                .setInfo(errorMsg)
                .setButtonText(getString(R.string.common_confirm))
                .setOnClickListener(View.OnClickListener {
                    finish()
                })
                .safeShow(this, "finish_confirm")
    }

    override fun onPermissionDenied(summary: String) {
        // Keeping this reference stops onResume from requesting permission again while the alert
        // is visible. Confirming the alert finishes the page.
        premissionConfirmDialog = AlertDialogFragment()
                .setInfo(summary)
                .setButtonText(getString(R.string.common_confirm))
                .setOnClickListener(View.OnClickListener {
                    finish()
                })
                .safeShow(this, "no_permission_dialog")
    }
}
