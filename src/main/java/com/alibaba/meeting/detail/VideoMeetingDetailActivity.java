/*
 * Runs one video meeting screen. It reads the join configuration from the launching intent and
 * asks the presenter to check permissions. Only when the permission result arrives does it build
 * the video grid and ask the presenter to join. Presenter callbacks for join, finish, error,
 * client list, client status, audio output and chat then drive three view layers: an initial
 * loading view, an ongoing grid with toolbars, and a full-screen layer for one client. Many
 * callbacks share state such as the grid adapter, the full-screen client, the main speaker and
 * save-flow mode, and onDestroy leaves the meeting and unregisters the receivers registered
 * earlier.
 */
package com.alibaba.meeting.detail;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.EventReceiver;
import com.alibaba.meeting.AliMeetingJoinConfig;
import com.alibaba.meeting.R;
import com.alibaba.meeting.calendar.CalendarItem;
import com.alibaba.meeting.detail.activity.IMeetingControlClickListener;
import com.alibaba.meeting.detail.activity.IMeetingControlView;
import com.alibaba.meeting.detail.activity.IMeetingDetailView;
import com.alibaba.meeting.detail.activity.LeaveMeetingFragment;
import com.alibaba.meeting.detail.activity.MeetingMoreActionFragment;
import com.alibaba.meeting.detail.activity.VideoMeetingDetailPresenter;
import com.alibaba.meeting.detail.activity.member.MeetingMemberListActivity;
import com.alibaba.meeting.detail.activity.plugins.ChatEmojiShowHelper;
import com.alibaba.meeting.detail.activity.plugins.DefaultUnmuteEventReceiver;
import com.alibaba.meeting.detail.activity.plugins.EmojiSelectListener;
import com.alibaba.meeting.detail.activity.plugins.MeetingEmojiSelectFragment;
import com.alibaba.meeting.detail.activity.plugins.MeetingInviteFragment;
import com.alibaba.meeting.detail.activity.plugins.UnMuteRequestEvent;
import com.alibaba.meeting.detail.activity.plugins.chat.ChatMessageWrapper;
import com.alibaba.meeting.detail.activity.plugins.chat.ChatMsgManager;
import com.alibaba.meeting.detail.activity.plugins.chat.MeetingChatActivity;
import com.alibaba.meeting.detail.activity.skeleton.AMUIBaseBottomSheetFragment;
import com.alibaba.meeting.detail.event.LeaveConferenceEvent;
import com.alibaba.meeting.detail.event.QuitMeetingEvent;
import com.alibaba.meeting.detail.manager.AlilangMeetingManager;
import com.alibaba.meeting.detail.service.ConferenceAliveService;
import com.alibaba.meeting.detail.utils.AnimateUtils;
import com.alibaba.meeting.detail.utils.MeetingUtils;
import com.alibaba.meeting.detail.widget.BeautifySwitcher;
import com.alibaba.meeting.detail.widget.MeetingTipsView;
import com.alibaba.meeting.detail.widget.MeetingVideoRenderController;
import com.alibaba.meeting.detail.widget.PageRecyclerView;
import com.alibaba.meeting.detail.widget.PagerGridLayoutManager;
import com.alibaba.meeting.detail.widget.PagerGridSnapHelper;
import com.alibaba.meeting.detail.widget.RenderListAdapter;
import com.alibaba.meeting.detail.widget.UIIndicator;
import com.obravex.apiservice.avatar.AccountService;
import com.obravex.apiservice.login.LoginService;
import com.obravex.baseutil.Platform;
import com.obravex.baseutil.monitor.AppStateMonitor;
import com.obravex.baseutil.utils.DeviceInfo;
import com.obravex.baseutil.utils.NetworkUtils;
import com.obravex.baseutil.utils.SchedulerUtils;
import com.obravex.common.log.Logger;
import com.obravex.common.track.Tracker;
import com.obravex.meeting.api.AMSDKChatMessage;
import com.obravex.meeting.api.AMSDKMeetingManager;
import com.obravex.meeting.api.AMSDKMeetingStatus;
import com.obravex.meeting.api.AMSDKNetworkStatus;
import com.obravex.meeting.api.member.AMSDKClientListEvent;
import com.obravex.meeting.api.member.AMSDKClientType;
import com.obravex.meeting.api.member.AMSDKMeetingClient;
import com.obravex.meeting.api.member.AMSDKStatusEvent;
import com.obravex.meeting.api.render.AMSDKEglBase;
import com.obravex.meeting.api.render.AMSDKRendererEvents;
import com.obravex.meeting.api.render.AMSDKScalingType;
import com.obravex.meeting.api.render.AMSDKTextureRenderView;
import com.obravex.permission.PermissonResult;
import com.obravex.uikit.util.StatusBarUtil;
import com.obravex.uikit.util.ToastUtils;
import com.obravex.uikit.util.UIHelper;
import com.obravex.uikit.widget.fragmentdialog.AlertDialogFragment;
import com.obravex.uikit.widget.fragmentdialog.ConfirmDialogFragment;
import com.obravex.uiskeleton.baseui.BaseActivity;
import com.obravex.uiskeleton.util.ErrorMsgUtil;
import com.obravex.utils.AvatarUtilsKt;
import com.obravex.utils.DimensionHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as the presenter's view and as the listener for the control buttons, the leave sheet, the
 * emoji picker, the beauty switcher and grid taps, so most of the work arrives through these
 * callbacks.
 */
public class VideoMeetingDetailActivity extends BaseActivity implements IMeetingControlClickListener,
        IMeetingControlView, IMeetingDetailView, LeaveMeetingFragment.LeaveMeetingListener, EmojiSelectListener,
        BeautifySwitcher.SwitchStateChangeListener, RenderListAdapter.RenderListClickListener {

    private final String TAG = VideoMeetingDetailActivity.class.getSimpleName();
    /**
     * Intent extra key written by launchMeeting and read back in onCreate; both sides must use
     * this same key.
     */
    private static final String EXTRA_MEETING_JOIN_CONFIG = "meetingJoinConfig";

    private ConstraintLayout mMainSpeakerLy;
    private TextView mMainSpeakerTxt;
    private ConfirmDialogFragment mPstnDialog;
    /**
     * Doubles as a guard: it is non-null while the howling-noise dialog is open, and each of its
     * buttons and its cancel path set it back to null, so at most one such dialog is shown at a
     * time.
     */
    private ConfirmDialogFragment mWhistlingNoiseDialog;

    private long mAppointmentId = 0; //预约id
    /**
     * Set by showLeaveFragment and cleared by onLeaveFragmentDismiss, so repeated back presses or
     * hang-up taps open only one leave sheet.
     */
    private boolean isLeaveFragmentShowing = false;
    private AliMeetingJoinConfig mJoinConfig;

    /**
     * Display width in pixels, measured once in initView; the portrait grid height in
     * adjustViewLayoutParams is derived from it.
     */
    private int mScreenWidth;
    private AccountService mAccountService;

    //region [UI views]
    private View mMeetingInitialView;//会议初始状态view
    private View mMeetingOngoingView;//会议进行中状态view
    private PageRecyclerView mVideoRenderGrid;
    private TextView mMeetingTitle;
    private View mInitialHangUp;
    private TextView mLoadingTips;
    private UIIndicator mPageIndicator;
    //region [OngoingView Controls]
    private View mInviteBtn;
    private View mMtMembersBtn;
    private TextView mMeetInfo;
    private TextView mMeetingDuration;
    private View mMeetingToolbar;
    private View mMeetingBotomCtrls;
    private ImageView mCameraCtrlBtn;
    private TextView mCameraCtrlTxt;
    private View mCameraSwitchBtn;
    private View mAudioCtrlBtn;
    private TextView mAudioCtrlTxt;
    private View mOngoingHangupBtn;
    private View mMoreBtn;
    private View mChatLayout;
    private ImageView mSpeakerCtrlBtn;
    private TextView mMemberCount;
    private ChatEmojiShowHelper mEmojiShowHelper;

    private ViewGroup mFSLayer;
    private View mFSToolbar;
    private TextView mFSSpeakerName;
    private View mFSBottomCtrls;
    private View mFSQuitBtn;
    private ImageView mFSSignalIndicator;
    private View mFSCameraCtrl;
    private TextView mFsCameraCtrlTxt;
    private View mFSCameraSwitchCtrl;
    private View mFSAudioCtrl;
    private ImageView mFSSpeakerCtrl;
    private TextView mFsAudioCtrlTxt;
    private View mFSEmojiCtrl;
    private View mFSChatCtrl;
    private View mFSHangupBtn;
    private View mFSAvatarContainer;
    private ImageView mFSAvatarView;
    //endregion

    //region [FullScreen Control]
    private TextView mFSMeetingTime;
    private TextView mFSMeetingTimeCenter;
    private BeautifySwitcher mBeautySwitcher;
    //endregion

    private View.OnClickListener mSpeakerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (meetingDetailPresenter != null) {
                boolean isOn = meetingDetailPresenter.isSpeakerOn(VideoMeetingDetailActivity.this);
                meetingDetailPresenter.enableSpeaker(!isOn);
                Tracker.trackPageEventDetail(getPageName(), "inMeeting_speaker", "isOn", isOn ? "false" : "true");
            }
        }
    };
    /**
     * Both camera buttons share this listener; closeVideo decides the direction from the ongoing
     * camera button's selected state.
     */
    private View.OnClickListener mCameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeVideo();
        }
    };
    /**
     * A selected microphone button means unmuted (see updateAudioStatus), so isOn is the current
     * state and the presenter is asked for the opposite. The button itself is not changed here; it
     * follows the publisher's status events through syncPublisherBtnState. The toast shows even
     * when the presenter is null.
     */
    private View.OnClickListener mMicrophoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isOn = mAudioCtrlBtn.isSelected();
            if (meetingDetailPresenter != null) {
                meetingDetailPresenter.enableAudio(!isOn);
            }

            int res = isOn ? R.string.conference_microphone_mute_tip : R.string.conference_microphone_unmute_tip;
            String tip = getString(res, getString(R.string.conference_you));

            ToastUtils.showToast(VideoMeetingDetailActivity.this, tip);

            //GDBTrack
            Map<String, String> params = new HashMap<>();
            params.put("isOn", isOn ? "false" : "true");
            Tracker.trackPageEventWithParams(getPageName(), "inMeeting_microphone", params);
        }
    };
    /**
     * The switch buttons are enabled only while the camera is on, through updateCameraStatus and
     * populateViewContent.
     */
    private View.OnClickListener mCameraSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            meetingDetailPresenter.switchCamera();
            Tracker.trackPageEvent(getPageName(), "inMeeting_switchCamera");
        }
    };
    /**
     * Hang-up only opens the leave sheet; the actual leave or finish happens in
     * onLeaveMeetingClick or onFinishMeetingClick once the user picks an option there.
     */
    private View.OnClickListener mHangupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLeaveFragment();
            Tracker.trackPageEvent(getPageName(), "inMeeting_leave");
        }
    };
    /**
     * The sheet is stored in showingBottomSheet so that onConfigurationChanged can dismiss it on
     * rotation. A chosen emoji comes back through onEmojiSelected.
     */
    private View.OnClickListener mEmojiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MeetingEmojiSelectFragment fragment = new MeetingEmojiSelectFragment().setEmojiSelectListener(VideoMeetingDetailActivity.this);
            fragment.safeShow(VideoMeetingDetailActivity.this, "emoji_dialog");
            showingBottomSheet = fragment;
            Tracker.trackPageEvent(getPageName(), "inMeeting_emoj");
        }
    };
    /**
     * Ignored until the meeting is joined. Opening chat clears the unread icon and sets
     * mIsInChatActivity, so new text messages do not mark the icon as unread while chat is open;
     * onResume clears the flag on return.
     */
    private View.OnClickListener mChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!meetingDetailPresenter.isMeetingJoined()) {
                return;
            }
            checkChatMsgState(false);
            startActivity(new Intent(VideoMeetingDetailActivity.this, MeetingChatActivity.class));
            mIsInChatActivity = true;
            Tracker.trackPageEvent(getPageName(), "inMeeting_chat");
        }
    };
    /**
     * The last bottom sheet shown (emoji, invite or more actions); only this one is dismissed on a
     * configuration change.
     */
    private AMUIBaseBottomSheetFragment showingBottomSheet;
    //endregion

    //region [RenderView]
    private AMSDKEglBase mEglBase;
    private AMSDKTextureRenderView mFSRenderView;
    private RenderListAdapter mRenderListAdapter;
    /**
     * Resolution changes may arrive off the main thread, so the layout switch is posted to it. A
     * wider-than-tall frame such as 1280x720 picks the landscape layout, and 720x1280 picks
     * portrait; the mode string is reported when full screen is closed.
     */
    private AMSDKRendererEvents mFSRenderEvents = new AMSDKRendererEvents() {
        @Override
        public void onFrameResolutionChanged(final int videoWidth, final int videoHeight, int rotation) {
            SchedulerUtils.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    if (videoWidth > videoHeight) {
                        setLandscapeLayout();
                        mFullScreenMode = "landscape";
                    } else {
                        setPortraitLayout();
                        mFullScreenMode = "portrait";
                    }
                }
            });
        }

        @Override
        public void onFirstFrameRendered() {
        }
    };
    /**
     * Keeps the adapter's visible page and the page indicator dot in step when the grid snaps to a
     * new page.
     */
    private PagerGridLayoutManager.PageListener mPageListener = new PagerGridLayoutManager.PageListener() {
        @Override
        public void onPageSizeChanged(int pageSize) {
        }

        @Override
        public void onPageSelect(int pageIndex) {
            mRenderListAdapter.setCurrentVisiblePageIndex(pageIndex);
            mPageIndicator.setSelection(pageIndex);
        }
    };
    //endregion

    private boolean mHasJoinedMeeting = false;
    /**
     * Set once the presenter reports more than one online member; nothing here resets it.
     */
    private boolean mShowRatePage = false;
    /**
     * Start of the meeting for duration tracking; trackMeetingTime subtracts it from the current
     * time.
     */
    private long mMeetingJoinTimestamp;
    private long mFullScreenStartTimestamp;
    /**
     * Empty until onMeetingJoined reads the publisher's UUID; reported as memberUUID in
     * getTrackParams.
     */
    private String mPublisherClientUUID = "";
    /**
     * Save-flow mode, toggled from the more-actions sheet. While true, new clients get video
     * turned off, full screen does not force remote video on, and returning to the foreground does
     * not restore the camera.
     */
    private boolean mIsSaveFlowMode = false;
    /**
     * "landscape" or "portrait" from the last full-screen frame resolution, empty before any
     * frame; sent with the full-screen tracking event.
     */
    private String mFullScreenMode = "";
    /**
     * Whether the publisher's video was on when the app went to the background; defaults to true
     * so a first foreground event may turn video on.
     */
    private boolean mIsVideoOnBeforeGoBk = true;
    private NotificationManager mNotificationManager;
    /**
     * Keeps a reconnecting progress dialog from being shown again while one is already up; cleared
     * on STATUS_JOINED.
     */
    private boolean mRcntPrgDlgShowing = false;
    /**
     * When true, only publisher, MCU and screen-share clients get tiles in the grid.
     */
    private boolean mIsMCUMeeting = false;
    /**
     * Set by onMeetingFinish and onError so that a late rejoining status does not bring up the
     * reconnect dialog over the leave flow.
     */
    private boolean isMeetingFinishing = false;
    /**
     * Cleared when the user chooses to continue after refusing the camera; populateViewContent
     * then sets up the voice-only state.
     */
    private boolean mHasCameraPermission = true;

    /**
     * Latest main speaker reported by status events; used for network tips and to hide the speaker
     * label when that client goes offline.
     */
    private AMSDKMeetingClient mMainSpeaker;

    /**
     * The pending auto-hide task for the full-screen toolbars, kept so a new schedule can cancel
     * the old one.
     */
    private FSToolsHideRunnable mCurrentScheduleRunnable;

    /**
     * Created in initWakeLock, acquired in onResume and released in onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;

    private LinearLayout mTipContainer;

    /**
     * Created in onCreate only after a valid join config is read, which is why many callers check
     * it for null.
     */
    private VideoMeetingDetailPresenter meetingDetailPresenter;

    private EventReceiver<QuitMeetingEvent> mMeetingQuitReceiver;

    private DefaultUnmuteEventReceiver mUnmuteRequestEventReceiver;

    /**
     * Bound to the main looper; runs the meeting clock and the delayed relayout after rotation.
     */
    private Handler mHandler;

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
     * not an Activity, such as a service or the application context.
     */
    public static void launchMeeting(Context context, @NotNull AliMeetingJoinConfig meetingJoinConfig) {
        Intent intent = new Intent(context, VideoMeetingDetailActivity.class);
        intent.putExtra(EXTRA_MEETING_JOIN_CONFIG, meetingJoinConfig);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Order matters here: the presenter gets the meeting detail before initView because
     * initIntialViews reads the title from it, views exist before their click listeners are set,
     * and permissionCheck starts the flow that ends in initData and joinMeeting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the meeting screen appear over the lock screen, wake the display and stay on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layout_meeting_detail);

        // Only an AliMeetingJoinConfig extra is accepted. A missing or different extra shows a
        // failure toast, skips all remaining setup and closes the screen.
        Serializable object = getIntent().getSerializableExtra(EXTRA_MEETING_JOIN_CONFIG);
        if (object instanceof AliMeetingJoinConfig) {
            mJoinConfig = (AliMeetingJoinConfig) object;
        } else {
            ToastUtils.showFailToast(this, R.string.conference_detail_failed);
            finish();
            return;
        }

        // Seeds the shared landscape flag from the current orientation; onConfigurationChanged
        // keeps it updated afterwards.
        DimensionHelper.setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        meetingDetailPresenter = new VideoMeetingDetailPresenter();
        meetingDetailPresenter.attachView(this);
        meetingDetailPresenter.setMeetingDetail(mJoinConfig.getCalendarDetail());
        initView();
        mMeetingInitialView.setKeepScreenOn(true);
        initViewClickListeners();
        mHandler = new Handler(getMainLooper());
        mAccountService = BundlePlatform.getBundleContext().getGlobalService(AccountService.class);
        // The result returns asynchronously through onPermissionCheckResult, which decides whether
        // to join.
        permissionCheck();
        registerLeftEventListener();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initWakeLock();
        // Listens for the whole app going to the background or foreground so the camera can be
        // paused and restored.
        registerLifeCallback();
    }

    /**
     * checkChatMsgState must run after both the ongoing and full-screen views are bound, since it
     * updates the chat icon in each, and adjustStatusHeight needs both toolbars.
     */
    private void initView() {
        makeFullscreen();
        initIntialViews();
        initOngoingViews();
        initFullScreenViews();
        initTipsView();
        checkChatMsgState(false);
        adjustStatusHeight();
        mEglBase = new AMSDKEglBase();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
    }

    /**
     * True while the chat screen opened from here is in front; onResume resets it when this screen
     * returns.
     */
    private boolean mIsInChatActivity = false;

    /**
     * A single tip view is added to the container by code; the container stays visible and the tip
     * view starts hidden until one of the showTip helpers fills it.
     */
    private void initTipsView() {
        mTipContainer = findViewById(R.id.meeting_tips_container);
        mMeetingTopTipView = new MeetingTipsView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTipContainer.addView(mMeetingTopTipView, params);
        mTipContainer.setVisibility(View.VISIBLE);
        mMeetingTopTipView.setVisibility(View.GONE);
    }

    /**
     * Switches the chat icon in both the ongoing and full-screen controls at once; true picks the
     * unread-note variant, false the plain one.
     */
    private void checkChatMsgState(boolean showAlert) {
        if (showAlert) {
            mChatLayout.findViewById(R.id.icActionChat).setBackgroundResource(R.drawable.ic_meeting_action_chat_note);
            mFSChatCtrl.findViewById(R.id.icActionChat).setBackgroundResource(R.drawable.ic_meeting_action_chat_note);
        } else {
            mChatLayout.findViewById(R.id.icActionChat).setBackgroundResource(R.drawable.ic_meeting_action_chat);
            mFSChatCtrl.findViewById(R.id.icActionChat).setBackgroundResource(R.drawable.ic_meeting_action_chat);
        }
    }

    /**
     * Binds the joining screen: starts the loading animation, shows the subject as the title and
     * wires the hang-up button.
     */
    private void initIntialViews() {
        mMeetingInitialView = findViewById(R.id.meeting_initial_view);
        mMeetingTitle = mMeetingInitialView.findViewById(R.id.meeting_title);
        mInitialHangUp = mMeetingInitialView.findViewById(R.id.initial_hung_up);
        mLoadingTips = mMeetingInitialView.findViewById(R.id.loading_tips);
        ImageView loadingAnimation = mMeetingInitialView.findViewById(R.id.loading_animation);
        AnimationDrawable loadingDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.conference_video_loading);
        // setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            loadingAnimation.setBackground(loadingDrawable);
        } else {
            loadingAnimation.setBackgroundDrawable(loadingDrawable);
        }
        if (loadingDrawable != null && !loadingDrawable.isRunning()) {
            loadingDrawable.start();
        }
        CalendarItem meetingDetail = meetingDetailPresenter.getMeetingDetail();
        if (meetingDetail != null) {
            mMeetingTitle.setText(meetingDetail.subject); //init title
        }

        // Hang-up while still joining ends the attempt through the presenter and closes the screen
        // without the leave sheet.
        mInitialHangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (meetingDetailPresenter != null) {
                    meetingDetailPresenter.hangup();
                }
                finish();
            }
        });
    }

    /**
     * Binds the in-meeting controls. The ongoing view stays hidden until onMeetingJoined, and the
     * main speaker label starts hidden.
     */
    private void initOngoingViews() {
        mMeetingOngoingView = findViewById(R.id.meeting_ongoing_view);

        mInviteBtn = mMeetingOngoingView.findViewById(R.id.btnInviteUser);
        mMtMembersBtn = mMeetingOngoingView.findViewById(R.id.btnMemberList);
        mMoreBtn = mMeetingOngoingView.findViewById(R.id.btn_more);
        mMeetInfo = mMeetingOngoingView.findViewById(R.id.txtMeetingInfo);
        mMeetingDuration = mMeetingOngoingView.findViewById(R.id.txtMeetingDuration);
        mChatLayout = mMeetingOngoingView.findViewById(R.id.actionLayoutChat);
        mVideoRenderGrid = mMeetingOngoingView.findViewById(R.id.video_grid);
        mAudioCtrlBtn = mMeetingOngoingView.findViewById(R.id.icActionAudio);
        mAudioCtrlTxt = mMeetingOngoingView.findViewById(R.id.txtActionAudio);
        mCameraCtrlBtn = mMeetingOngoingView.findViewById(R.id.icActionCamera);
        mCameraCtrlTxt = mMeetingOngoingView.findViewById(R.id.txtActionCamera);
        mOngoingHangupBtn = mMeetingOngoingView.findViewById(R.id.icActionHangup);
        mSpeakerCtrlBtn = mMeetingOngoingView.findViewById(R.id.statusSpeaker);
        mCameraSwitchBtn = mMeetingOngoingView.findViewById(R.id.statusCamera);
        mMeetingToolbar = mMeetingOngoingView.findViewById(R.id.ongoing_toolbar);
        mMeetingBotomCtrls = mMeetingOngoingView.findViewById(R.id.ongoing_controls);

        mPageIndicator = mMeetingOngoingView.findViewById(R.id.page_indicator);
        mMemberCount = mMeetingOngoingView.findViewById(R.id.txtOnlineCount);
        mMainSpeakerLy = mMeetingOngoingView.findViewById(R.id.main_speaker_layout);
        mMainSpeakerTxt = mMeetingOngoingView.findViewById(R.id.main_speaker_txt);

        mMainSpeakerLy.setVisibility(View.GONE);
        // Keeps the speaker label 48dp narrower than the screen, e.g. 1080px wide at density 3
        // gives 1080 - 144 = 936px.
        int maxWidth = getResources().getDisplayMetrics().widthPixels - UIHelper.dpToPx(this, 48);
        mMainSpeakerLy.setMaxWidth(maxWidth);
        mMeetingOngoingView.setVisibility(View.GONE);

        // Starting state of camera on and microphone unmuted; populateViewContent corrects the
        // camera once the config and permission are known.
        updateCameraStatus(true);
        updateAudioStatus(false);
        mSpeakerCtrlBtn.setSelected(true);

        mEmojiShowHelper = new ChatEmojiShowHelper(this);
        mEmojiShowHelper.bindRecyclerView((RecyclerView) findViewById(R.id.emojiMessageList));
    }

    /**
     * true means the camera is on. Updates the ongoing and full-screen camera buttons together and
     * enables the camera switch only while on. The null checks matter because initOngoingViews
     * calls this before initFullScreenViews has bound the full-screen views.
     */
    private void updateCameraStatus(boolean isSelected) {
        if (isSelected) {
            if (mFSCameraCtrl != null) {
                mFSCameraCtrl.setSelected(true);
                mFSCameraSwitchCtrl.setEnabled(true);
                mFsCameraCtrlTxt.setText(R.string.meeting_action_close_camera);
                mFSCameraCtrl.setBackgroundResource(R.drawable.ic_meeting_action_camera);
            }
            if (mCameraCtrlBtn != null) {
                mCameraCtrlBtn.setSelected(true);
                mCameraSwitchBtn.setEnabled(true);
                mCameraCtrlBtn.setBackgroundResource(R.drawable.ic_meeting_action_camera);
                mCameraCtrlTxt.setText(R.string.meeting_action_close_camera);
            }
        } else {
            if (mFSCameraCtrl != null) {
                mFSCameraCtrl.setSelected(false);
                mFSCameraSwitchCtrl.setEnabled(false);
                mFsCameraCtrlTxt.setText(R.string.meeting_action_open_camera);
                mFSCameraCtrl.setBackgroundResource(R.drawable.conference_new_video_camera_disable);
            }
            if (mCameraCtrlBtn != null) {
                mCameraCtrlBtn.setBackgroundResource(R.drawable.conference_new_video_camera_disable);
                mCameraCtrlBtn.setSelected(false);
                mCameraSwitchBtn.setEnabled(false);
                mCameraCtrlTxt.setText(R.string.meeting_action_open_camera);
            }
        }
    }

    /**
     * The selected state is inverted from the argument: a muted microphone leaves the buttons
     * unselected. As with the camera, the full-screen views may still be null on the first call
     * from initOngoingViews.
     */
    private void updateAudioStatus(boolean isMuted) {
        if (isMuted) {
            if (mAudioCtrlBtn != null) {
                mAudioCtrlBtn.setSelected(false);
                mAudioCtrlTxt.setText(R.string.meeting_action_audio_unmute);
            }
            if (mFSAudioCtrl != null) {
                mFSAudioCtrl.setSelected(false);
                mFsAudioCtrlTxt.setText(R.string.meeting_action_audio_unmute);
            }
        } else {
            if (mAudioCtrlBtn != null) {
                mAudioCtrlBtn.setSelected(true);
                mAudioCtrlTxt.setText(R.string.meeting_action_audio_mute);
            }
            if (mFSAudioCtrl != null) {
                mFSAudioCtrl.setSelected(true);
                mFsAudioCtrlTxt.setText(R.string.meeting_action_audio_mute);
            }
        }
    }

    /**
     * Sends an "interact" chat message carrying the emoji resource as its identifier. The sender's
     * own message is put into the chat store and floated on screen here because onChatMessage
     * ignores messages from the publisher. Tracking happens even when there is no current meeting
     * manager.
     */
    @Override
    public void onEmojiSelected(int resource) {
        AlilangMeetingManager meetingManager = AlilangMeetingManager.getInstance();
        AMSDKMeetingManager manager = meetingManager.getCurrentMeetingManager();
        if (manager != null) {
            AMSDKChatMessage message = new AMSDKChatMessage();
            message.setTimestamp(System.currentTimeMillis());
            message.setType("interact");
            message.setIdentifier(resource);
            String userName = manager.getPublisherClient().getName();
            manager.sendChatMessage(message, null);
            ChatMsgManager.INSTANCE.onChatMessage(new ChatMessageWrapper(message, true, userName));
            mEmojiShowHelper.newEmojiMessage(resource, userName);
        }
        Tracker.trackPageEventDetail(getPageName(), "inMeeting_emojMsg", "type", resource + "");
    }

    /**
     * Only messages from other clients enter the chat store; the user's own messages are stored
     * when sent. Plain text from others may mark the chat icon unread, interact messages float an
     * emoji, and any other type is only stored.
     */
    @Override
    public void onChatMessage(@NotNull AMSDKChatMessage message, @NotNull AMSDKMeetingClient client) {
        if (!client.isPublisher()) {
            ChatMsgManager.INSTANCE.onChatMessage(new ChatMessageWrapper(message, client.isPublisher(), client.getName()));
        }
        switch (message.getType()) {
            case "plainText":
                if (client.isPublisher()) return;
                checkAndShowMessageAlert(client, message.getText());
                break;
            case "interact":
                if (!client.isPublisher()) {
                    mEmojiShowHelper.newEmojiMessage(message.getIdentifier(), client.getName());
                }
                break;
        }
    }

    private void checkAndShowMessageAlert(@NotNull AMSDKMeetingClient client, String text) {
        Logger.debug("LocalMeeting", TAG, "checkAndShowMessageAlert");
        // Marks the chat icon unread unless the chat screen is currently open.
        checkChatMsgState(!mIsInChatActivity);
        if (mFSLayer.getVisibility() == View.VISIBLE) return;
        if (mMeetingOngoingView.getVisibility() != View.VISIBLE) return;
        if (mIsInChatActivity) return;
        ImageView messageLt = mChatLayout.findViewById(R.id.icActionChat);
        if (messageLt == null) return;
    }

    /**
     * The full-screen layer reuses the same view ids as the ongoing controls, so every lookup is
     * scoped to mFSLayer to get its own copies.
     */
    private void initFullScreenViews() {
        mFSLayer = findViewById(R.id.meeting_single_fullscreen);
        mFSToolbar = mFSLayer.findViewById(R.id.single_full_toolbar);
        mFSBottomCtrls = mFSLayer.findViewById(R.id.single_full_controls);
        mFSQuitBtn = mFSLayer.findViewById(R.id.quit_fs);
        mFSSignalIndicator = mFSLayer.findViewById(R.id.signal_indicator);

        mFSCameraCtrl = mFSLayer.findViewById(R.id.icActionCamera);
        mFsCameraCtrlTxt = mFSLayer.findViewById(R.id.txtActionCamera);
        mFSAudioCtrl = mFSLayer.findViewById(R.id.icActionAudio);
        mFsAudioCtrlTxt = mFSLayer.findViewById(R.id.txtActionAudio);
        mFSHangupBtn = mFSLayer.findViewById(R.id.icActionHangup);

        mFSCameraSwitchCtrl = mFSLayer.findViewById(R.id.statusCamera);
        mFSSpeakerCtrl = mFSLayer.findViewById(R.id.statusSpeaker);
        mFSEmojiCtrl = mFSLayer.findViewById(R.id.actionLayoutEmoji);
        mFSChatCtrl = mFSLayer.findViewById(R.id.actionLayoutChat);

        mFSSpeakerName = mFSLayer.findViewById(R.id.name_info);
        mFSMeetingTime = mFSLayer.findViewById(R.id.fullscreen_duration);
        mFSMeetingTimeCenter = mFSLayer.findViewById(R.id.meeting_duration_only);
        mBeautySwitcher = mFSLayer.findViewById(R.id.beautySwitcher);
        // Beauty switch changes arrive in onSwitchStateChange.
        mBeautySwitcher.setSwitchStateChangeListener(this);

        mFSAvatarContainer = mFSLayer.findViewById(R.id.user_avatar_container);
        mFSAvatarView = mFSLayer.findViewById(R.id.user_avatar);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFSAvatarView.getLayoutParams();
        // Fixes the avatar shown when the full-screen client has no video to an 80dp square.
        params.height = params.width = DimensionHelper.dpToPx(80.0F);
        mFSAvatarView.setLayoutParams(params);
    }

    /**
     * Tears down full screen: the render view is removed from the layer and detached from the
     * client before it is released, HD video for that client is turned off, and the adapter is
     * told no client is full screen. Tracking then sends how long full screen lasted, e.g. entered
     * at 10,000 ms and left at 25,000 ms gives "15000".
     */
    private void quitFullscreen() {
        if (mFSRenderView != null && mFullScreenClient != null) {
            mFSLayer.removeView(mFSRenderView);
            mFullScreenClient.removeRenderView(mFSRenderView);
            mFSRenderView.release();
            mFSRenderView = null;
        }
        setPortraitLayout();
        mFSLayer.setVisibility(View.GONE);
        mEmojiShowHelper.show();
        if (mFullScreenClient != null) {
            AlilangMeetingManager manager = AlilangMeetingManager.getInstance();
            AMSDKMeetingManager meetingManager = manager.getCurrentMeetingManager();
            if (meetingManager != null) {
                meetingManager.enableHDVideo(mFullScreenClient, false);
            }
        }
        mFullScreenClient = null;
        mRenderListAdapter.onClientFullScreen(null);

        //Tracker
        Map<String, String> params = new HashMap<>();
        params.put("duration", (System.currentTimeMillis() - mFullScreenStartTimestamp) + "");
        params.put("orientation", mFullScreenMode);
        Tracker.trackEvent(getPageName(), "fullScreen", params);
    }

    //使应用APP能够全屏显示
    private void makeFullscreen() {
        StatusBarUtil.makeFullScreen(this);
    }

    /**
     * The lock is only created here; onResume acquires it.
     */
    private void initWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "AliCloudMeeting:meeting");
        }
    }

    /**
     * The client currently shown in the full-screen layer, or null. Events are matched to it by
     * UUID.
     */
    private AMSDKMeetingClient mFullScreenClient;

    /**
     * Copies the publisher's control state onto the full-screen buttons by reading the ongoing
     * buttons' selected state. It then shows the client's video when its stream is ready and video
     * is on, or otherwise a placeholder: a people icon for external users, a room icon for rooms,
     * or an avatar loaded by name. Each call schedules the toolbar auto-hide.
     */
    private void willShowFullScreenSession(AMSDKMeetingClient client) {
        if (client == null) return;
        mFSSpeakerName.setText(MeetingUtils.getClientName(client));
        // An unselected audio button means muted, so the negation passes the muted state.
        updateAudioStatus(!mAudioCtrlBtn.isSelected());
        updateCameraStatus(mCameraCtrlBtn.isSelected());
        updateFullScreenNetIndicator(client);
        checkBeautifyConfig(client);
        if (client.isStreamReady() && client.isVideoOn()) {
            // initRenderView replaces any previous render view, so only one is ever attached to
            // the layer.
            initRenderView();
            if (mFSRenderView != null) {
                client.addRenderView(mFSRenderView);
                mFSAvatarContainer.setVisibility(View.GONE);
            }
        } else {
            if (mFSRenderView != null) {
                mFSRenderView.setVisibility(View.GONE);
            }
            if (MeetingUtils.isExternalUser(client)) {
                mFSAvatarView.setImageResource(R.drawable.ic_conf_new_meeting_people);
            } else if (MeetingUtils.isRoom(client)) {
                mFSAvatarView.setImageResource(R.drawable.ic_conf_new_room);
            } else {
                AvatarUtilsKt.loadAvatar(mFSAvatarView, client.getName());
            }
            mFSAvatarContainer.setVisibility(View.VISIBLE);
            setPortraitLayout();
        }
        startHideFSmenuTask();
    }

    /**
     * The signal indicator is shown only for remote clients that are online; the user's own tile
     * and offline clients hide it.
     */
    private void updateFullScreenNetIndicator(AMSDKMeetingClient client) {
        if (client == null) return;
        if (client.isOnline() && !client.isPublisher()) {
            mFSSignalIndicator.setVisibility(View.VISIBLE);
            mFSSignalIndicator.setImageDrawable(getResources().getDrawable(MeetingVideoRenderController.getSignalDrawable(client)));
        } else {
            mFSSignalIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Each call cancels the previously scheduled hide and posts a new one, so every tap restarts
     * the 5-second countdown.
     */
    private void startHideFSmenuTask() {
        FSToolsHideRunnable runnable = new FSToolsHideRunnable();
        if (mCurrentScheduleRunnable != null) {
            mFSLayer.removeCallbacks(mCurrentScheduleRunnable);
        }
        mFSLayer.postDelayed(runnable, 5000);
        mCurrentScheduleRunnable = runnable;
    }

    //region [MeetingTips]
    private MeetingTipsView mMeetingTopTipView;

    private void hideMeetingTip() {
        mMeetingTopTipView.setVisibility(View.GONE);
    }

    /**
     * Builds a fresh texture render view for the full-screen layer. It is inserted at index 0 so
     * the toolbars and other children stay drawn above it. A generated id lets ConstraintSet
     * address it, and all four edges are pinned to the parent (0 is ConstraintSet.PARENT_ID) so it
     * fills the layer.
     */
    private void initRenderView() {
        if (mFSRenderView != null) {
            mFSLayer.removeView(mFSRenderView);
            mFSRenderView.release();
            mFSRenderView = null;
        }
        mFSRenderView = new AMSDKTextureRenderView(this);
        mFSRenderView.init(mEglBase, mFSRenderEvents);
        mFSRenderView.setMirror(false);
        mFSRenderView.setScalingType(AMSDKScalingType.SCALE_ASPECT_FIT);
        int viewId = View.generateViewId();
        mFSRenderView.setId(viewId);
        mFSLayer.addView(mFSRenderView, 0);
        ConstraintSet set = new ConstraintSet();
        // Cloning first keeps the constraints of the layer's other children when the set is
        // applied.
        set.clone((ConstraintLayout) mFSLayer);
        set.connect(viewId, ConstraintSet.LEFT, 0, ConstraintSet.LEFT);
        set.connect(viewId, ConstraintSet.TOP, 0, ConstraintSet.TOP);
        set.connect(viewId, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT);
        set.connect(viewId, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        set.applyTo((ConstraintLayout) mFSLayer);
    }

    /**
     * Passes whether the meeting is joined with video; the outcome comes back through
     * onPermissionCheckResult.
     */
    private void permissionCheck() {
        if (meetingDetailPresenter != null) {
            meetingDetailPresenter.meetingPermissionCheck(mJoinConfig.getEnableVideo());
        }
    }

    /**
     * An audio refusal takes precedence and cannot be worked around: both buttons close the
     * screen, the right one after opening app settings. A camera-only refusal lets the user
     * continue as voice-only through initData with mHasCameraPermission cleared. With no refusals
     * the meeting is joined straight away.
     */
    private void handlePermissionResult(List<PermissonResult> grantedPermissions, List<PermissonResult> deniedPermissions) {
        if (!deniedPermissions.isEmpty()) {
            if (isPermissionInList(Manifest.permission.RECORD_AUDIO, deniedPermissions)) {
                new ConfirmDialogFragment()
                        .setTitle(getString(R.string.conference_permission_audio_not_allow_title))
                        .setMessage(getString(R.string.conference_permission_audio_not_allow_tip))
                        .setLeftBtnText(getString(R.string.conference_audio_perm_cancel))
                        .setRightBtnText(getString(R.string.enter_permission_setting))
                        .setLeftClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoPermSetting();
                        finish();
                    }
                }).safeShow(this, "confirm_dialog");
            } else if (isPermissionInList(Manifest.permission.CAMERA, deniedPermissions)) {
                new ConfirmDialogFragment()
                        .setTitle(getString(R.string.conference_permission_video_not_allow_title))
                        .setMessage(getString(R.string.conference_permission_video_not_allow_tip))
                        .setLeftBtnText(getString(R.string.conference_video_perm_cancel))
                        .setRightBtnText(getString(R.string.enter_permission_setting))
                        .setLeftClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mHasCameraPermission = false;
                                initData();
                            }
                        }).setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoPermSetting();
                        finish();
                    }
                }).safeShow(this, "confirm_dialog");
            }
        } else {
            initData();
        }
    }

    /**
     * Opens this app's details page in system settings, where permissions can be changed.
     */
    private void gotoPermSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Compares permission names case-insensitively; an empty name or an empty or null list returns
     * false.
     */
    private boolean isPermissionInList(String permission, List<PermissonResult> list) {
        if (TextUtils.isEmpty(permission) || list == null || list.isEmpty()) return false;
        for (PermissonResult pr : list) {
            if (permission.equalsIgnoreCase(pr.getPermission())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add and init events take the same path, with the init flag only suppressing join toasts;
     * removals go to onUserListRemoved and any other event is ignored.
     */
    @Override
    public void onClientListChange(@NotNull List<? extends AMSDKMeetingClient> list, @NotNull AMSDKClientListEvent amsdkClientListEvent, int i, int i1) {
        switch (amsdkClientListEvent) {
            case EVENT_ADD:
            case EVENT_INIT:
                onInitOrAddUserList(list, amsdkClientListEvent == AMSDKClientListEvent.EVENT_INIT);
                break;
            case EVENT_REMOVE:
                onUserListRemoved(list);
                break;
            default:
                break;
        }
    }

    /**
     * Runs only after the permission outcome. The adapter must exist before joinMeeting, since
     * client list and status callbacks add to and update it right away.
     */
    private void initData() {
        initRecyclerView();
        mIsSaveFlowMode = false;
        if (mRenderListAdapter != null) {
            mRenderListAdapter.setIsSavingFlow(mIsSaveFlowMode);//同步视频流节省
        }
        populateViewContent();
        meetingDetailPresenter.joinMeeting(this, mEglBase, mJoinConfig);
    }

    /**
     * meetInfo text ; start close camera btn according to config/camera permission
     */
    private void populateViewContent() {

        mCameraSwitchBtn.setBackgroundResource(R.drawable.conference_new_video_switch_selector);
        mFSCameraSwitchCtrl.setBackgroundResource(R.drawable.conference_new_video_switch_selector);

        // Voice-only applies when the config disables video or the camera was refused; the meeting
        // code is placed into the info text either way.
        if (mJoinConfig.getEnableVideo() && mHasCameraPermission) {
            mCameraSwitchBtn.setEnabled(true);
            updateCameraStatus(true);
            mMeetInfo.setText(getString(R.string.conference_in_meeting, mJoinConfig.getMeetingCode()));

            String visionTips = getResources().getString(R.string.conference_is_entering_video);
            mLoadingTips.setText(visionTips);
        } else {
            mMeetInfo.setText(getString(R.string.conference_in_meeting_voice, mJoinConfig.getMeetingCode()));

            String voiceTips = getResources().getString(R.string.conference_is_entering_voice);
            mLoadingTips.setText(voiceTips);

            updateCameraStatus(false);
            mCameraSwitchBtn.setEnabled(false);
            mFSCameraSwitchCtrl.setEnabled(false);
        }
    }

    /**
     * Sets up a grid of 2 rows by 2 columns per page that pages horizontally, with a snap helper
     * aligning each swipe to a page.
     */
    private void initRecyclerView() {
        ViewGroup.LayoutParams params = mVideoRenderGrid.getLayoutParams();
        // The screen width is used as the height, which gives a square grid in portrait.
        params.height = DeviceInfo.getInstance().getScreenWidth();
        mVideoRenderGrid.setLayoutParams(params);
        PagerGridLayoutManager managerV = new PagerGridLayoutManager(2, 2, PagerGridLayoutManager.HORIZONTAL);
        managerV.setPageListener(mPageListener);
        mRenderListAdapter = new RenderListAdapter(this, mEglBase, managerV, mVideoRenderGrid);
        mRenderListAdapter.setRenderListClickListener(this);
        mVideoRenderGrid.setAdapter(mRenderListAdapter);
        mVideoRenderGrid.setLayoutManager(managerV);

        PagerGridSnapHelper pagerGridSnapHelper = new PagerGridSnapHelper();
        pagerGridSnapHelper.attachToRecyclerView(mVideoRenderGrid);
    }

    /**
     * Back never closes the screen directly. In full screen with the toolbar showing it leaves
     * full screen; with the toolbar hidden it falls through to the leave sheet like any other back
     * press.
     */
    @Override
    public void onBackPressed() {
        if (mFSLayer.getVisibility() == View.VISIBLE && mFSToolbar.getVisibility() == View.VISIBLE) {
            quitFullscreen();
        } else if (!isLeaveFragmentShowing) {
            showLeaveFragment();
        }
    }

    /**
     * Any open bottom sheet is dismissed, the landscape flag is updated, and the grid is laid out
     * again after a delay chosen by API level: 75 ms from API 26, 300 ms from API 23, and 500 ms
     * below that.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (showingBottomSheet != null && showingBottomSheet.isAdded() && showingBottomSheet.isVisible()) {
            showingBottomSheet.dismiss();
        }
        DimensionHelper.setLandscape(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        int delay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                75 : Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                300 : 500;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!DimensionHelper.isLandscape()) {
                    //转为竖屏设置toolbar、button为可点击
                    checkMeetingControlVisible();
                }
                // The adapter is made by initData, once the permissions are granted.
                if (mRenderListAdapter != null) {
                    // Span count is updated first because adjustViewLayoutParams reads the
                    // adapter's column and row counts. Passing false keeps the alone-in-meeting
                    // tip from being shown again just because of rotation.
                    mRenderListAdapter.updateSpanCount();
                    adjustViewLayoutParams(DimensionHelper.isLandscape(), false);
                    mRenderListAdapter.notifyDataSetChanged();
                }
            }
        }, delay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
        }
    }

    /**
     * The held check matters because a wake lock is reference counted by default, so each acquire
     * would need its own release. mChatLayout is null-checked for the case where onCreate returned
     * before binding views.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        mIsInChatActivity = false;
        if (mChatLayout != null) {
            checkChatMsgState(false);
        }
    }

    /**
     * Turns the publisher's camera back on only when the meeting was joined with video, save-flow
     * is off and the camera was on before the app went to the background.
     */
    private void onAppForeground() {
        if (mJoinConfig.getEnableVideo()) {
            if (!mIsSaveFlowMode && mIsVideoOnBeforeGoBk) {
                AMSDKMeetingManager manager = AlilangMeetingManager.getInstance().getCurrentMeetingManager();
                if (manager != null && manager.getPublisherClient() != null) {
                    manager.getPublisherClient().enableVideo(true, null);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finishView() {
        finish();
    }

    /**
     * Stops the keep-alive service, leaves the current meeting before the manager is released,
     * then unregisters the event receivers registered in onCreate and, after a join, the unmute
     * receiver.
     */
    @Override
    protected void onDestroy() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        stopLiveService();
        // Null when onCreate stopped at a missing join config.
        if (mEmojiShowHelper != null) {
            mEmojiShowHelper.release();
        }
        unRegisterLifeCallback();
        if (AlilangMeetingManager.getInstance().getCurrentMeetingManager() != null) {
            AlilangMeetingManager.getInstance().getCurrentMeetingManager().leaveMeeting();
        }
        AlilangMeetingManager.getInstance().releaseMeetingManager();
        super.onDestroy();
        if (mNotificationManager != null) {
            mNotificationManager.cancel(R.string.app_name);
        }
        BundlePlatform.getBundleContext().unregisterEventReceiver(QuitMeetingEvent.class, mMeetingQuitReceiver);
        BundlePlatform.getBundleContext().unregisterEventReceiver(LeaveConferenceEvent.class, mLeaveConfEventReceiver);
        if (meetingDetailPresenter != null) {
            meetingDetailPresenter.onDestroy();
        }
        if (mUnmuteRequestEventReceiver != null) {
            mUnmuteRequestEventReceiver.release();
            BundlePlatform.getBundleContext().unregisterEventReceiver(UnMuteRequestEvent.class, mUnmuteRequestEventReceiver);
        }
    }

    /**
     * Chat state and the clock start on the calling thread, while the view switch, keep-alive
     * service, publisher UUID and the alone tip are posted to the main thread. The unmute receiver
     * is registered only on the first join, since the field guards it.
     */
    @Override
    public void onMeetingJoined() {
        ChatMsgManager.INSTANCE.onMeetingJoined(meetingDetailPresenter.getMeetingUuid());
        SchedulerUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                startLiveService();
                mHasJoinedMeeting = true;
                mMeetingInitialView.setVisibility(View.GONE);
                mMeetingOngoingView.setVisibility(View.VISIBLE);

                AMSDKMeetingManager manager = AlilangMeetingManager.getInstance().getCurrentMeetingManager();

                if (manager != null && manager.getPublisherClient() != null) {
                    mPublisherClientUUID = manager.getPublisherClient().getUuid();
                }

                // A single real user means the publisher is alone, so the alone tip is shown.
                if (mRenderListAdapter != null && mRenderListAdapter.getRealUserSize() == 1) {
                    showTipWithCloseAction(R.string.conference_tips, R.drawable.ic_conference_tip_close);
                }

                mMeetingJoinTimestamp = System.currentTimeMillis();

                //TrackEvent
                Tracker.trackEvent(getPageName(), "JoinMeetingSucceeded", getTrackParams(null));
            }
        });
        startClock();

        //添加语音控制
        if (mUnmuteRequestEventReceiver == null) {
            mUnmuteRequestEventReceiver = new DefaultUnmuteEventReceiver(this);
            BundlePlatform.getBundleContext().registerEventReceiver(UnMuteRequestEvent.class, mUnmuteRequestEventReceiver);
        }
    }

    /**
     * Reached from the presenter, from the leave and finish buttons and from QuitMeetingEvent. A
     * left meeting closes the screen at once; otherwise a non-empty reason is shown in a dialog
     * that closes it, and with no reason the screen stays open.
     */
    @Override
    public void onMeetingFinish(@Nullable final String reason, boolean isLeft) {
        isMeetingFinishing = true;
        dismissProgressDialog();
        trackMeetingTime();
        if (isLeft) {
            finish();
            return;
        } else if (!TextUtils.isEmpty(reason)) {
            showLeaveDialog(reason);
        }
    }

    /**
     * Reports meeting length from mMeetingJoinTimestamp; any network that is not available Wi-Fi
     * is labelled "4g".
     */
    private void trackMeetingTime() {
        Map<String, String> params = new HashMap<>();
        params.put("duration", (System.currentTimeMillis() - mMeetingJoinTimestamp) + "");
        params.put("network", isWifi() ? "wifi" : "4g");
        Tracker.trackEvent(getPageName(), "meetingDuration", params);
    }

    private boolean isWifi() {
        return NetworkUtils.isNetworkAvailable(Platform.getContext()) && NetworkUtils.isWifiNetwork(Platform.getContext());
    }

    /**
     * Without the phone dial-in option the error is shown and the screen closes. With it, a blank
     * dial-in number shows an exit advice; a number with no dialer to handle it shows an alert
     * naming the number; otherwise the user may open the dialer. Every path ends in finish.
     */
    @Override
    public void onError(@NotNull String errorMsg, boolean canDialPstn) {
        isMeetingFinishing = true;
        dismissProgressDialog();
        if (!canDialPstn) {
            showLeaveDialog(errorMsg);
        } else {
            String joinPhoneNum = meetingDetailPresenter.getPstnJoinPhoneNum();
            if (joinPhoneNum == null || TextUtils.isEmpty(joinPhoneNum.trim())) {
                showRoomFullExistAdvice();
            } else {
                final Intent pstnIntent = getPstnIntent(joinPhoneNum);
                // resolveActivity returns null when no installed app handles ACTION_DIAL, such as
                // on devices without a phone app.
                if (pstnIntent.resolveActivity(getPackageManager()) == null) {
                    new AlertDialogFragment()
                            .setInfo(getString(R.string.conference_error_tips_full_room_suggest_no_dialpage, joinPhoneNum))
                            .setButtonText(getString(R.string.conference_tip_known))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            })
                            .safeShow(this, "no_dial_alert");
                } else {
                    mPstnDialog =
                            new ConfirmDialogFragment()
                                    .setMessage(getString(R.string.conference_error_tips_full_room_suggest_pstn))
                                    .setRightBtnText(getString(R.string.common_confirm))
                                    .setLeftBtnText(getString(R.string.common_cancel))
                                    .setLeftClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    })
                                    .setRightClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A failed launch is swallowed so the screen still
                                            // closes.
                                            try {
                                                startActivity(pstnIntent);
                                            } catch (Exception ignored) {
                                            }
                                            finish();
                                        }
                                    })
                                    .safeShow(this, "alert_dialog");
                }
            }
        }
    }

    /**
     * ACTION_DIAL only fills in the dialer and needs no call permission; the user still places the
     * call.
     */
    private Intent getPstnIntent(String joinPhoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + joinPhoneNum));
        return intent;
    }

    private void showRoomFullExistAdvice() {
        new AlertDialogFragment()
                .setInfo(getString(R.string.conference_error_tips_full_room_suggest_exit))
                .setButtonText(getString(R.string.common_confirm))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .safeShow(this, "alert_dialog");
    }

    /**
     * Work is posted to the main thread because it touches the adapter and views. Null or empty
     * lists are ignored. Without MCU mode each client gets the save-flow video rule before the
     * whole list is added. Join toasts are skipped for the initial list, and the grid is laid out
     * again with the alone tip allowed.
     */
    public void onInitOrAddUserList(final List<? extends AMSDKMeetingClient> list, final boolean init) {
        SchedulerUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (list == null || list.size() <= 0) {
                    return;
                }
                if (mIsMCUMeeting) {
                    addMCUClients(list);
                } else {
                    for (AMSDKMeetingClient client : list) {
                        checkSaveFlow(client);
                    }
                    mRenderListAdapter.addUsers(list);
                }
                if (!init) {
                    showJoinToast(list);
                }
                adjustViewLayoutParams(DimensionHelper.isLandscape(), true);
            }
        });
    }

    /**
     * Screen-share clients are left alone. In save-flow mode video is turned off for every other
     * client; otherwise remote clients get video turned on only if the meeting was joined with
     * video.
     */
    private void checkSaveFlow(AMSDKMeetingClient client) {
        if (client.getClientType() == AMSDKClientType.TYPE_SCREEN_SHARE) return;
        if (mIsSaveFlowMode) {
            client.enableVideo(false, null);
        } else if (!client.isPublisher() && mJoinConfig.getEnableVideo()) {
            client.enableVideo(true, null);
        }
    }


    /**
     * Keeps only the publisher, MCU and screen-share clients, so individual participants get no
     * tiles of their own.
     */
    private void addMCUClients(List<? extends AMSDKMeetingClient> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        List<AMSDKMeetingClient> mcuClients = new ArrayList<>();
        for (AMSDKMeetingClient newUser : list) {
            if (newUser.isPublisher()) {
                mcuClients.add(newUser);
            } else if (newUser.getClientType() == AMSDKClientType.TYPE_MCU) {
                mcuClients.add(newUser);
            } else if (newUser.getClientType() == AMSDKClientType.TYPE_SCREEN_SHARE) {
                mcuClients.add(newUser);
            }
        }
        mRenderListAdapter.addUsers(mcuClients);
    }

    private void addMCUCLient(AMSDKMeetingClient client) {
        if (client == null) return;
        if (client.getClientType() == AMSDKClientType.TYPE_MCU
                || client.isPublisher()
                || client.getClientType() == AMSDKClientType.TYPE_SCREEN_SHARE) {
            mRenderListAdapter.addUser(client);
        }
    }

    /**
     * An online screen share jumps straight into full screen with a toast; other online clients
     * get the save-flow video rule and a join toast before their tile is added. An offline client
     * closes full screen if it was the one shown, loses its tile and gets a leave toast unless it
     * is a screen share or MCU, and hides the main speaker label if it was the main speaker.
     */
    @Override
    public void onClientOnlineStatusChange(@NotNull AMSDKMeetingClient client, @NotNull AMSDKStatusEvent amsdkStatusEvent, int i, int i1) {
        if (client.isOnline()) {
            if (client.getClientType() == AMSDKClientType.TYPE_SCREEN_SHARE) {
                makeClientFullScreen(client); //自动切换到大屏
                showShareScreenToast(client);
            } else {
                if (mIsSaveFlowMode) {
                    client.enableVideo(false, null); //关闭视频
                } else if (!client.isPublisher() && mJoinConfig.getEnableVideo()) {
                    client.enableVideo(true, null);
                }
                showJoinToast(client);
            }
            if (mIsMCUMeeting) {
                addMCUCLient(client);
            } else {
                mRenderListAdapter.addUser(client);
            }
        } else {
            if (mFullScreenClient != null) {
                if (client.getUuid().equals(mFullScreenClient.getUuid())) {
                    quitFullscreen();//自动退出大屏
                }
                // The stop-share toast appears only while some client is full screen.
                if (client.getClientType() == AMSDKClientType.TYPE_SCREEN_SHARE) {
                    showStopShareToast(client);
                }
            }
            mRenderListAdapter.removeUserById(client.getUuid());
            if (client.getClientType() != AMSDKClientType.TYPE_SCREEN_SHARE
                    && client.getClientType() != AMSDKClientType.TYPE_MCU) {
                showLeaveToast(client);
            }
            if (mMainSpeaker != null && mMainSpeaker.getUuid().equals(client.getUuid())) {
                mMainSpeakerLy.setVisibility(View.GONE);
            }
        }
        adjustViewLayoutParams(DimensionHelper.isLandscape(), true);
    }

    /**
     * Only online clients count. Fewer than three get one toast each; three or more get a single
     * toast naming the first three and the total, e.g. five online clients gives names 0, 1 and 2
     * and the count 5.
     */
    private void showJoinToast(List<? extends AMSDKMeetingClient> list) {
        if (list == null) {
            return;
        }
        List<AMSDKMeetingClient> onlineClients = new ArrayList<>();
        for (AMSDKMeetingClient client : list) {
            if (client.isOnline()) {
                onlineClients.add(client);
            }
        }
        if (onlineClients.size() < 3) {
            for (AMSDKMeetingClient client : onlineClients) {
                showJoinToast(client);
            }
            return;
        }
        ToastUtils.showToast(this, getString(R.string.conference_join_multiple_tip, MeetingUtils.getClientName(onlineClients.get(0)),
                MeetingUtils.getClientName(onlineClients.get(1)), MeetingUtils.getClientName(onlineClients.get(2)), onlineClients.size()));
    }

    private void showJoinToast(AMSDKMeetingClient client) {
        // Covers both the list and single paths, so the user's own join and MCU entries never
        // toast.
        if (client.isPublisher() || client.getClientType() == AMSDKClientType.TYPE_MCU) return; //自己以及MCU不弹toast
        ToastUtils.showToast(this, getString(R.string.conference_join_single_tip, MeetingUtils.getClientName(client)));
    }

    /**
     * Three or more clients give one toast naming the first three and the total; below three the
     * first client's single toast is shown.
     */
    private void showLeaveToast(List<? extends AMSDKMeetingClient> list) {
        if (list.size() < 3) {
            showLeaveToast(list.get(0));
            return;
        }
        ToastUtils.showToast(this, getString(R.string.conference_leave_multiple_tip, MeetingUtils.getClientName(list.get(0)),
                MeetingUtils.getClientName(list.get(1)), MeetingUtils.getClientName(list.get(2)), list.size()));
    }

    private void showLeaveToast(AMSDKMeetingClient client) {
        ToastUtils.showToast(this, getString(R.string.conference_leave_single_tip, MeetingUtils.getClientName(client)));
    }

    private void showShareScreenToast(AMSDKMeetingClient client) {
        // A null client name is replaced by an empty string in the message.
        ToastUtils.showToast(this, getString(R.string.conference_share_tip, MeetingUtils.getClientName(client) == null ? "" : MeetingUtils.getClientName(client)));
    }

    private void showStopShareToast(AMSDKMeetingClient client) {
        ToastUtils.showToast(this, getString(R.string.conference_stop_share_tip, MeetingUtils.getClientName(client) == null ? "" : MeetingUtils.getClientName(client)));
    }

    /**
     * Removes all tiles in one call by UUID, then toasts and lays the grid out again; null or
     * empty lists do nothing.
     */
    public void onUserListRemoved(List<? extends AMSDKMeetingClient> list) {
        if (list != null && list.size() > 0) {
            List<String> removeIds = new ArrayList<>();
            for (AMSDKMeetingClient user : list) {
                removeIds.add(user.getUuid());
            }
            mRenderListAdapter.removeUsers(removeIds);
            showLeaveToast(list);
            adjustViewLayoutParams(DimensionHelper.isLandscape(), true);
        }
    }

    /**
     * Tile refreshes cover audio, video, stream, talking and network events. Ringing, outside MCU
     * mode, adds a tile for a ringing client, removes it when ringing stops while offline, and
     * refreshes it when ringing stops while online. Every event then also goes through the
     * full-screen sync, the publisher button sync and the status toast.
     */
    @Override
    public void onClientStatusChange(@NotNull AMSDKMeetingClient client, @NotNull AMSDKStatusEvent statusEvent) {
        switch (statusEvent) {
            case STATUS_MAIN_SPEAKER:
                showMainSpeaker(client);
                break;
            case STATUS_AUDIO:
            case STATUS_VIDEO:
            case STATUS_STREAM_READY:
            case STATUS_TALKING:
                mRenderListAdapter.updateUser(client);
                break;
            case STATUS_NETWORK_QUALITY:
                mRenderListAdapter.updateUser(client);
                networkQualityHandle(client);
                break;
            case STATUS_RINGING:
                if (!mIsMCUMeeting) {
                    if (client.isRinging()) {
                        mRenderListAdapter.addUser(client);
                    } else if (!client.isRinging() && !client.isOnline()) {
                        mRenderListAdapter.removeUserById(client.getUuid());
                    } else if (!client.isRinging() && client.isOnline()) {
                        mRenderListAdapter.updateUser(client);
                    }
                }
                adjustViewLayoutParams(DimensionHelper.isLandscape(), true);
                break;
            default:
                break;
        }
        syncFullScreenViews(client, statusEvent);
        syncPublisherBtnState(client);
        showStatusChangeToast(client, statusEvent);
    }

    /**
     * Acts only while the full-screen layer is visible and the event is about the full-screen
     * client, matched by non-empty UUIDs. A video event creates the render view on demand when
     * video becomes available, or falls back to the same placeholder as willShowFullScreenSession;
     * a network event refreshes the signal indicator.
     */
    private void syncFullScreenViews(AMSDKMeetingClient client, AMSDKStatusEvent event) {
        if (mFSLayer.getVisibility() != View.VISIBLE) return;
        if (client == null) return;
        if (mFullScreenClient == null) return;
        String clientID = client.getUuid();
        String fsClientID = mFullScreenClient.getUuid();
        if (TextUtils.isEmpty(clientID) || TextUtils.isEmpty(fsClientID)) return;
        if (!clientID.equals(fsClientID)) return;
        switch (event) {
            case STATUS_VIDEO:
                if (client.isStreamReady() && client.isVideoOn()) {
                    if (mFSRenderView == null) {
                        initRenderView();
                        if (mFSRenderView != null) {
                            client.addRenderView(mFSRenderView);
                        }
                    }
                    if (mFSRenderView != null) {
                        mFSAvatarContainer.setVisibility(View.GONE);
                        mFSRenderView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mFSRenderView != null) {
                        mFSRenderView.setVisibility(View.GONE);
                    }
                    if (MeetingUtils.isExternalUser(client)) {
                        mFSAvatarView.setImageResource(R.drawable.ic_conf_new_meeting_people);
                    } else if (MeetingUtils.isRoom(client)) {
                        mFSAvatarView.setImageResource(R.drawable.ic_conf_new_room);
                    } else {
                        AvatarUtilsKt.loadAvatar(mFSAvatarView, client.getName());
                    }
                    mFSAvatarContainer.setVisibility(View.VISIBLE);
                }
                checkBeautifyConfig(client);
                break;
            case STATUS_NETWORK_QUALITY:
                updateFullScreenNetIndicator(client);
                break;
            default:
                break;
        }
    }

    private void showStatusChangeToast(AMSDKMeetingClient client, AMSDKStatusEvent statusEvent) {
        String tips = "";
        switch (statusEvent) {
            default:
                break;
        }
        if (!TextUtils.isEmpty(tips)) {
            ToastUtils.showToast(this, tips);
        }
    }

    /**
     * Only the publisher's own events move the buttons. Camera buttons are left alone in
     * voice-only meetings so they keep the disabled look set by populateViewContent.
     */
    private void syncPublisherBtnState(AMSDKMeetingClient client) {
        if (client.isPublisher()) {
            updateAudioStatus(!client.isAudioOn());
            if (mJoinConfig.getEnableVideo()) {
                updateCameraStatus(client.isVideoOn());
            }
        }
    }

    /**
     * Weak or disconnected status shows a closable tip for the user or the main speaker; other
     * remote clients are ignored. Any other status for those two hides the shared tip view,
     * whatever tip it holds.
     */
    private void networkQualityHandle(AMSDKMeetingClient client) {
        AMSDKNetworkStatus status = client.getNetworkStatus();
        if (status == AMSDKNetworkStatus.WEAK) {
            if (client.isPublisher()) {
                showTipWithCloseAction(getString(R.string.conference_network_quliay_badself), R.drawable.ic_conference_tip_close);
            } else if (mMainSpeaker != null && client.getUuid().equals(mMainSpeaker.getUuid())) {
                showTipWithCloseAction(getString(R.string.conference_network_quality_bad,
                        MeetingUtils.getClientName(client)), R.drawable.ic_conference_tip_close);
            }
        } else if (status == AMSDKNetworkStatus.DISCONNECT) {
            if (!client.isPublisher()) {
                if (mMainSpeaker != null && client.getUuid().equals(mMainSpeaker.getUuid())) {
                    showTipWithCloseAction(getString(R.string.conference_disconnected, MeetingUtils.getClientName(client)), R.drawable.ic_conference_tip_close);
                }
            } else {
                showTipWithCloseAction(getString(R.string.conference_disconnected_self), R.drawable.ic_conference_tip_close);
            }
        } else {
            if (client.isPublisher() || (mMainSpeaker != null && client.getUuid().equals(mMainSpeaker.getUuid()))) {
                mMeetingTopTipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The label appears only when the grid has more than one tile. Its click reads the field at
     * click time, so it follows the latest main speaker and opens full screen only if that client
     * is still online.
     */
    private void showMainSpeaker(AMSDKMeetingClient mainSpeaker) {
        if (mainSpeaker == null) {
            return;
        }
        mMainSpeaker = mainSpeaker;
        if (mRenderListAdapter.getItemCount() > 1) {
            mMainSpeakerLy.setVisibility(View.VISIBLE);
            String mainSpeakerTxt = getResources().getString(R.string.conference_main_speaker, MeetingUtils.getClientName(mMainSpeaker));
            mMainSpeakerTxt.setText(mainSpeakerTxt);
            mMainSpeakerLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mMainSpeaker != null && mMainSpeaker.isOnline()) {
                        makeClientFullScreen(mMainSpeaker);
                    }
                }
            });
        } else {
            mMainSpeakerLy.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only while the user's microphone is on and no such dialog is open. Choosing yes turns
     * off both the microphone and the speaker.
     */
    @Override
    public void onWhistlingNoiseStatusChange() {
        if (mWhistlingNoiseDialog != null) {
            return;
        }
        if (meetingDetailPresenter != null && meetingDetailPresenter.isPublisherMicrophoneOn()) {
            mWhistlingNoiseDialog = new ConfirmDialogFragment()
                    .setTitle(getString(R.string.conference_dialog_prompt))
                    .setMessage(getString(R.string.conference_whistling_noise_tip))
                    .setLeftBtnText(getString(R.string.conference_whistling_no))
                    .setRightBtnText(getString(R.string.conference_whistling_yes))
                    .setLeftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mWhistlingNoiseDialog = null;
                        }
                    })
                    .setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mWhistlingNoiseDialog = null;
                        }
                    })
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (meetingDetailPresenter != null) {
                                meetingDetailPresenter.enableAudio(false);
                                meetingDetailPresenter.enableSpeaker(false);
                            }
                            mWhistlingNoiseDialog = null;
                        }
                    })
                    .safeShow(this, "confirm_dialog");
        }
    }

    /**
     * Other statuses are ignored.
     */
    @Override
    public void onMeetingStatusChange(@NotNull AMSDKMeetingStatus status) {
        switch (status) {
            case STATUS_JOINED:
                dismissProgressDialog();
                mRcntPrgDlgShowing = false;
                break;
            case STATUS_REJOINING:
                if (!mRcntPrgDlgShowing && !isMeetingFinishing) {
                    showProgressDialog(R.string.conference_connecting_tip, false);
                    mRcntPrgDlgShowing = true;
                }
                break;
        }
    }

    /**
     * Losing the user's own stream while video is on offers to turn the camera off; closeVideo
     * toggles, and the camera button is selected in that state, so it switches video off. A remote
     * stream that is not ready shows a closable tip.
     */
    @Override
    public void onStreamStatusChange(AMSDKMeetingClient client, boolean ready) {
        if (client != null) {
            if (client.isPublisher() && !ready && client.isVideoOn()) {
                showConfirmDialog(R.string.conference_dialog_prompt, R.string.conference_network_close_video_tip,
                        R.string.conference_network_close_cancel, R.string.conference_network_close_confirm, new Runnable() {
                            @Override
                            public void run() {
                                closeVideo();
                            }
                        });
            }
            if (!client.isPublisher() && !ready) {
                showTipWithCloseAction(R.string.meeting_no_video_streaming, R.drawable.ic_conference_tip_close);
            }
        }

    }

    /**
     * Each known output device sets the same icon on both speaker buttons. Other types leave
     * textRes at 0 and skip the toast. The toast appears only for a switch after the first device
     * report, once joined.
     */
    @Override
    public void onAudioOutputChanged(@NotNull AudioDeviceType audioDeviceType, boolean firstTime) {
        Drawable drawable;
        int textRes = 0;
        switch (audioDeviceType) {
            case BLUETOOTH:
                drawable = getResources().getDrawable(R.drawable.conference_ic_audio_bluetooth);
                mSpeakerCtrlBtn.setImageDrawable(drawable);
                mFSSpeakerCtrl.setImageDrawable(drawable);
                textRes = R.string.meeting_switch_to_bluetooth;
                break;
            case EARPIECE:
                drawable = getResources().getDrawable(R.drawable.ic_conf_new_speaker_mute);
                mSpeakerCtrlBtn.setImageDrawable(drawable);
                mFSSpeakerCtrl.setImageDrawable(drawable);
                textRes = R.string.meeting_switch_to_headphones;
                break;
            case SPEAKER_PHONE:
                drawable = getResources().getDrawable(R.drawable.ic_conf_new_speaker_on);
                mSpeakerCtrlBtn.setImageDrawable(drawable);
                mFSSpeakerCtrl.setImageDrawable(drawable);
                textRes = R.string.meeting_switch_to_speaker;
                break;
            // Wired headset uses the same icon as the earpiece; only the toast text differs.
            case WIRED_HEADSET:
                drawable = getResources().getDrawable(R.drawable.ic_conf_new_speaker_mute);
                mSpeakerCtrlBtn.setImageDrawable(drawable);
                mFSSpeakerCtrl.setImageDrawable(drawable);
                textRes = R.string.meeting_switch_to_receiver;
                break;
        }
        if (textRes != 0
                && !firstTime
                && meetingDetailPresenter.isMeetingJoined()) {
            String audioDeviceName = Platform.getContext().getResources().getString(textRes);
            ToastUtils.showToast(Platform.getContext(), audioDeviceName);
        }
    }

    /**
     * A single-button dialog, since the left button text is null; confirming closes the screen.
     * Used for finish reasons and error messages.
     */
    private void showLeaveDialog(String content) {
        new ConfirmDialogFragment()
                .setTitle(getString(R.string.conference_dialog_prompt))
                .setMessage(content)
                .setLeftBtnText(null)
                .setRightBtnText(getString(com.obravex.uikit.R.string.common_confirm))
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).safeShow(this, "confirm_dialog");
    }

    /**
     * The first list holds granted permissions and the second the refused ones.
     */
    @Override
    public void onPermissionCheckResult(List<PermissonResult> list, List<PermissonResult> list1) {
        handlePermissionResult(list, list1);
    }

    /**
     * Remote video is forced on unless save-flow is active, and the client's video is switched to
     * HD. The field is set before the layer is shown so later status events can be matched to this
     * client. willShowFullScreenSession also schedules the toolbar auto-hide.
     */
    private void makeClientFullScreen(AMSDKMeetingClient client) {
        if (client != null) {
            if (!client.isPublisher() && !mIsSaveFlowMode) {
                client.enableVideo(true, null); //大窗口强制开启视频
            }
            mRenderListAdapter.onClientFullScreen(client);
            mFSMeetingTimeCenter.setVisibility(View.GONE); //大屏时隐藏时间
            mFullScreenStartTimestamp = System.currentTimeMillis();
            mFullScreenClient = client;
            AlilangMeetingManager manager = AlilangMeetingManager.getInstance();
            AMSDKMeetingManager meetingManager = manager.getCurrentMeetingManager();
            if (meetingManager != null) {
                meetingManager.enableHDVideo(client, true);
            }
            willShowFullScreenSession(client);
            mFSLayer.setVisibility(View.VISIBLE);
            showFSToolbar();
        }
    }

    /**
     * In the full-screen window the toolbars would sit under the status bar, so both get a top
     * margin equal to the system status bar height. getIdentifier returns 0 when the dimension is
     * not found, and then nothing is changed.
     */
    private void adjustStatusHeight() {
        int statusBarHeightResID = getBaseContext().getApplicationContext().getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightResID > 0) {
            final int statusBarHeight = getBaseContext().getApplicationContext().getResources()
                    .getDimensionPixelSize(statusBarHeightResID);

            ConstraintSet set = new ConstraintSet();
            set.connect(R.id.ongoing_toolbar, ConstraintSet.LEFT, 0, ConstraintSet.LEFT);
            set.connect(R.id.ongoing_toolbar, ConstraintSet.TOP, 0, ConstraintSet.TOP);
            set.setMargin(R.id.ongoing_toolbar, ConstraintSet.TOP, statusBarHeight);
            // The ongoing toolbar gets a fixed 56dp height, while the full-screen toolbar below
            // wraps its content.
            set.constrainHeight(R.id.ongoing_toolbar, UIHelper.dpToPxSize(this, 56));
            set.applyTo((ConstraintLayout) mMeetingToolbar.getParent());

            set.connect(R.id.single_full_toolbar, ConstraintSet.LEFT, 0, ConstraintSet.LEFT);
            set.connect(R.id.single_full_toolbar, ConstraintSet.TOP, 0, ConstraintSet.TOP);
            set.setMargin(R.id.single_full_toolbar, ConstraintSet.TOP, statusBarHeight);
            set.constrainHeight(R.id.single_full_toolbar, ConstraintSet.WRAP_CONTENT);
            set.applyTo((ConstraintLayout) mFSToolbar.getParent());
        }
    }


    /**
     * should only be invoked inside main thread ;
     */
    private void adjustViewLayoutParams(boolean isLandscape, boolean actively) {
        if (mRenderListAdapter == null) {
            return;
        }
        // One indicator dot per group of nine tiles, rounded up: 9 tiles give 1 and 10 give 2.
        int total = (int) Math.ceil((mRenderListAdapter.getItemCount() / 9.0));
        mPageIndicator.setItemCount(total);
        if (meetingDetailPresenter != null) {
            int aliveUser = meetingDetailPresenter.getOnlineMemberCount();
            // The member count text changes only for a positive count, so a zero keeps the
            // previous number.
            if (aliveUser > 0) {
                mMemberCount.setText("" + aliveUser);
            }
            if (aliveUser > 1) {
                mShowRatePage = true;
            }
        }
        // A lone tile hides the speaker label and centres the grid in its parent. The alone tip is
        // shown only after the join and only when the call comes from a membership change, not
        // from rotation.
        if (mRenderListAdapter.getItemCount() == 1) {
            mMainSpeakerLy.setVisibility(View.GONE);
            if (mHasJoinedMeeting && actively) {
                showTipWithCloseAction(R.string.conference_tips, R.drawable.ic_conference_tip_close);
            }
            ConstraintSet set = new ConstraintSet();
            set.connect(R.id.video_grid, ConstraintSet.LEFT, 0, ConstraintSet.LEFT);
            set.connect(R.id.video_grid, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT);
            set.connect(R.id.video_grid, ConstraintSet.TOP, 0, ConstraintSet.TOP);
            set.connect(R.id.video_grid, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
            set.centerVertically(R.id.video_grid, ConstraintSet.PARENT_ID);
            set.applyTo((ConstraintLayout) mVideoRenderGrid.getParent());
        } else {
            hideMeetingTip();
            // Guards the division by the column count below.
            if (mRenderListAdapter.getCol() <= 0) {
                return;
            }
            int id = R.id.video_grid;
            // In landscape the grid simply fills its parent in both directions.
            if (isLandscape) {
                ConstraintSet set = new ConstraintSet();
                set.connect(id, ConstraintSet.LEFT, 0, ConstraintSet.LEFT);
                set.connect(id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT);
                set.connect(id, ConstraintSet.TOP, 0, ConstraintSet.TOP);
                set.connect(id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
                set.constrainWidth(R.id.video_grid, ConstraintSet.MATCH_CONSTRAINT);
                set.constrainHeight(R.id.video_grid, ConstraintSet.MATCH_CONSTRAINT);
                set.applyTo((ConstraintLayout) mVideoRenderGrid.getParent());
            } else {
                // Height is the tile width times the row count, capped at the screen width; e.g.
                // 1080px with 2 columns and 2 rows gives 1080, and 3 columns with 1 row gives 1080
                // / 3 * 1 = 360. The division comes first, so any remainder is dropped.
                int height = Math.min(mScreenWidth / mRenderListAdapter.getCol() * mRenderListAdapter.getRow(), mScreenWidth);
                ConstraintSet set = new ConstraintSet();
                set.connect(id, ConstraintSet.LEFT, 0, ConstraintSet.LEFT);
                set.connect(id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT);
                set.constrainHeight(R.id.video_grid, height);
                set.constrainWidth(R.id.video_grid, ConstraintSet.MATCH_CONSTRAINT);
                set.centerVertically(R.id.video_grid, R.id.guide_line);
                set.applyTo((ConstraintLayout) mVideoRenderGrid.getParent());
            }
        }
    }

    /**
     * Each tick works out the elapsed time from the fixed start instead of adding a second, so a
     * late tick does not make the clock drift. It reposts itself every second until the activity
     * is finishing. For example 3725 seconds shows as 01:02:05, and a negative difference after a
     * clock change shows zeros.
     */
    private void startClock() {
        final long enterTime = System.currentTimeMillis();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                long duration = System.currentTimeMillis() - enterTime;
                duration = duration <= 0 ? 0 : duration;
                long time = duration / 1000;
                long h = time / 3600;
                long m = time % 3600 / 60;
                long s = time % 60;
                String dur = format(h) + ":" + format(m) + ":" + format(s);
                mMeetingDuration.setText(dur);
                mFSMeetingTime.setText(dur);
                mFSMeetingTimeCenter.setText(dur);

                mHandler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * Pads to two digits; values of 100 or more keep all their digits, e.g. 123 hours shows as
     * "123".
     */
    private String format(long num) {
        if (num < 0) {
            num = 0;
        }
        return num < 10 ? ("0" + num) : String.valueOf(num);
    }

    private void hideToolbar() {
        mMeetingBotomCtrls.setVisibility(View.GONE);
        mMeetingToolbar.setVisibility(View.GONE);
    }

    private void showToolbar() {
        mMeetingBotomCtrls.setVisibility(View.VISIBLE);
        mMeetingToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * The floating emoji messages are hidden together with the status bar; showFSToolbar brings
     * them back.
     */
    private void hideStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        mEmojiShowHelper.hide();
    }

    private void showStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * INVISIBLE rather than GONE keeps the layout in place, and the visibility checks in the tap
     * handler, back handling and auto-hide task rely on this state. The centred clock fades in
     * while the toolbars are hidden.
     */
    private void hideFSToolbar() {
        AnimateUtils.slideOutFromBottom(mFSBottomCtrls);
        AnimateUtils.slideOutFromTop(mFSToolbar);
        mFSToolbar.setVisibility(View.INVISIBLE);
        mFSBottomCtrls.setVisibility(View.INVISIBLE);
        AnimateUtils.fadeInView(mFSMeetingTimeCenter);
        mFSMeetingTimeCenter.setVisibility(View.VISIBLE);
    }


    private void showFSToolbar() {
        AnimateUtils.slideFromTopInAnimate(mFSToolbar);
        AnimateUtils.slideFromBottomInAnimate(mFSBottomCtrls);
        mFSToolbar.setVisibility(View.VISIBLE);
        mFSBottomCtrls.setVisibility(View.VISIBLE);
        mFSMeetingTimeCenter.setVisibility(View.GONE);
        mEmojiShowHelper.show();
    }

    // 切换摄像头开关状态
    private void closeVideo() {
        boolean isOnVideo = mCameraCtrlBtn.isSelected();
        if (meetingDetailPresenter != null) {
            meetingDetailPresenter.enableCamera(!isOnVideo);
        }

        Map<String, String> params = new HashMap<>();
        params.put("isOn", isOnVideo ? "true" : "false");
        // utTracker
        Tracker.trackPageEventWithParams(getPageName(), "inMeeting_camera", params);
    }

    /**
     * The sheet receives the host flag and the number of real users so it can offer the right
     * choices; its result returns through the leave listener methods.
     */
    private void showLeaveFragment() {
        if (isLeaveFragmentShowing) return;
        isLeaveFragmentShowing = true;
        LeaveMeetingFragment fragment = new LeaveMeetingFragment();
        fragment.setData(meetingDetailPresenter.isMaster(), mRenderListAdapter.getRealUserSize());
        fragment.setLeaveListener(this);
        fragment.safeShow(this, "leave_fragment");
    }

    /**
     * Both layers share the same listener objects, so every control behaves the same in the grid
     * and in full screen.
     */
    private void initViewClickListeners() {

        //小窗口
        mCameraCtrlBtn.setOnClickListener(mCameraClickListener);
        mFSCameraCtrl.setOnClickListener(mCameraClickListener);
        mAudioCtrlBtn.setOnClickListener(mMicrophoneClickListener);
        mFSAudioCtrl.setOnClickListener(mMicrophoneClickListener);
        mSpeakerCtrlBtn.setOnClickListener(mSpeakerClickListener);
        mFSSpeakerCtrl.setOnClickListener(mSpeakerClickListener);
        mCameraSwitchBtn.setOnClickListener(mCameraSwitchListener);
        mFSCameraSwitchCtrl.setOnClickListener(mCameraSwitchListener);
        mOngoingHangupBtn.setOnClickListener(mHangupClickListener);
        mFSHangupBtn.setOnClickListener(mHangupClickListener);
        mMeetingOngoingView.findViewById(R.id.actionLayoutEmoji).setOnClickListener(mEmojiClickListener);
        mFSEmojiCtrl.setOnClickListener(mEmojiClickListener);
        mChatLayout.setOnClickListener(mChatClickListener);
        mFSChatCtrl.setOnClickListener(mChatClickListener);

        mMtMembersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoMeetingDetailActivity.this, MeetingMemberListActivity.class);
                intent.putExtra("isSelfOnGoing", true);
                intent.putExtra("isMaster", meetingDetailPresenter.isMaster());
                startActivity(intent);
                Tracker.trackPageEvent(getPageName(), "inMeeting_members");
            }
        });

        //大窗口
        mFSLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFSToolbar.getVisibility() == View.VISIBLE) {
                    hideFSToolbar();
                    hideStatusBar();
                } else {
                    showFSToolbar();
                    showStatusBar();
                    startHideFSmenuTask();
                }
            }
        });

        mFSQuitBtn.setEnabled(true);
        mFSQuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitFullscreen();
            }
        });

        mInviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarItem detail = meetingDetailPresenter.getMeetingDetail();
                if (detail == null) return;
                MeetingInviteFragment inviteFragment = MeetingInviteFragment.create(detail);
                inviteFragment.safeShow(VideoMeetingDetailActivity.this, "invite_sheet");
                showingBottomSheet = inviteFragment;
                Tracker.trackPageEvent(getPageName(), "inMeeting_inviteMember");
            }
        });

        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third argument is true when the meeting was joined without video. The sheet
                // receives the current save-flow state so its toggle starts correct.
                MeetingMoreActionFragment moreActionFragment = new MeetingMoreActionFragment(meetingDetailPresenter.isMaster(), false, !mJoinConfig.getEnableVideo());
                moreActionFragment.setSaveFlowMode(mIsSaveFlowMode);
                moreActionFragment.setClickListener(VideoMeetingDetailActivity.this);
                moreActionFragment.safeShow(VideoMeetingDetailActivity.this, "more_action_sheet");
                showingBottomSheet = moreActionFragment;
                Tracker.trackPageEvent(getPageName(), "inMeeting_more");
            }
        });
    }

    /**
     * Used in portrait, where controls are only ever shown again and never hidden. The tip
     * container reappears when the tip has not been closed. The speaker label returns with the
     * bottom controls when no tip is pending or the grid has more than one tile.
     */
    private void checkMeetingControlVisible() {
        boolean canAutoDismiss = mRenderListAdapter != null && mRenderListAdapter.getItemCount() > 1;

        boolean tipVisible = false;
        if (mTipContainer != null && mMeetingTopTipView != null && !mMeetingTopTipView.isClosed()) {
            tipVisible = true;
        }

        if (mTipContainer != null && mMeetingTopTipView != null && !mMeetingTopTipView.isClosed()) {
            if (mTipContainer.getVisibility() != View.VISIBLE) {
                mTipContainer.setVisibility(View.VISIBLE);
            }
        }

        View bottomToolBar = findViewById(R.id.ongoing_controls);
        if (bottomToolBar != null && bottomToolBar.getVisibility() != View.VISIBLE) {
            bottomToolBar.setVisibility(View.VISIBLE);
            if (tipVisible == false || canAutoDismiss == true) {
                mMainSpeakerLy.setVisibility(View.VISIBLE);
            }
        }

        View topToolLayer = findViewById(R.id.ongoing_toolbar);
        if (topToolLayer != null && topToolLayer.getVisibility() != View.VISIBLE) {
            topToolLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used in landscape to flip the controls. A closed tip keeps its container invisible, while an
     * open one flips with the controls. The speaker label hides with the bottom bar and comes back
     * only when no tip is showing and the grid has more than one tile. The top bar flips on its
     * own state.
     */
    private void triggerMeetingControlVisibility() {
        boolean canAutoDismiss = mRenderListAdapter != null && mRenderListAdapter.getItemCount() > 1;

        boolean tipVisible = false;
        if (mTipContainer != null && mMeetingTopTipView != null
                && !mMeetingTopTipView.isClosed()) {
            if (mMeetingTopTipView.getVisibility() == View.VISIBLE) {
                tipVisible = true;
            }
        }

        if (mTipContainer != null && mMeetingTopTipView != null) {
            if (mMeetingTopTipView.isClosed()) {
                mTipContainer.setVisibility(View.INVISIBLE);
            } else {
                if (mTipContainer.getVisibility() == View.VISIBLE) {
                    mTipContainer.setVisibility(View.INVISIBLE);
                } else {
                    mTipContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        View bottomToolBar = findViewById(R.id.ongoing_controls);
        if (bottomToolBar != null) {
            if (bottomToolBar.getVisibility() == View.VISIBLE) {
                bottomToolBar.setVisibility(View.INVISIBLE);
                mMainSpeakerLy.setVisibility(View.INVISIBLE);
            } else {
                bottomToolBar.setVisibility(View.VISIBLE);
                //这里需要防止mainSpeakerLy重复显示
                if (tipVisible == false && canAutoDismiss == true) {
                    mMainSpeakerLy.setVisibility(View.VISIBLE);
                }
            }
        }

        View topToolLayer = findViewById(R.id.ongoing_toolbar);
        if (topToolLayer != null) {
            if (topToolLayer.getVisibility() == View.VISIBLE) {
                topToolLayer.setVisibility(View.INVISIBLE);
            } else {
                topToolLayer.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Reapplies the bottom control layout and fits the whole frame; the portrait version below
     * differs only in using aspect fill.
     */
    private void setLandscapeLayout() {
        ConstraintSet set = new ConstraintSet();
        set.clone(this, R.layout.layout_meeting_bottom_controls_new);
        set.applyTo((ConstraintLayout) mFSBottomCtrls);
        if (mFSRenderView != null) {
            mFSRenderView.setScalingType(AMSDKScalingType.SCALE_ASPECT_FIT);
        }
    }

    private void setPortraitLayout() {
        ConstraintSet set = new ConstraintSet();
        set.clone(this, R.layout.layout_meeting_bottom_controls_new);
        set.applyTo((ConstraintLayout) mFSBottomCtrls);
        if (mFSRenderView != null) {
            mFSRenderView.setScalingType(AMSDKScalingType.SCALE_ASPECT_FILL);
        }
    }


    /**
     * Mutes all after confirmation; cancelling does nothing.
     */
    @Override
    public void onMuteAllClick() {
        showConfirmDialog(R.string.member_mute_all_title, R.string.member_mute_all_tip, new Runnable() {
            @Override
            public void run() {
                meetingDetailPresenter.muteAllAudio(false);
            }
        });
        Tracker.trackPageEvent(getPageName(), "inMeeting_muteAll");
    }

    /**
     * The flag flips first so the adapter and tracking see the new state; the presenter call and
     * toast are skipped when the presenter is null.
     */
    @Override
    public void onOpenSaveFlowClick() {
        if (mIsSaveFlowMode) {
            mIsSaveFlowMode = false;
            if (meetingDetailPresenter != null) {
                meetingDetailPresenter.closeSaveFlowMode();
                ToastUtils.showToast(VideoMeetingDetailActivity.this, getString(R.string.conference_saveflow_toast_close));
            }
        } else {
            mIsSaveFlowMode = true;
            if (meetingDetailPresenter != null) {
                meetingDetailPresenter.openSaveFlowMode();
                ToastUtils.showToast(VideoMeetingDetailActivity.this, getString(R.string.conference_saveflow_toast_open));
            }
        }
        if (mRenderListAdapter != null) {
            mRenderListAdapter.setIsSavingFlow(mIsSaveFlowMode);
        }
        // GDB Track
        Map<String, String> map = new HashMap<>();
        map.put("open", mIsSaveFlowMode ? "true" : "false");
        Tracker.trackPageEventWithParams(getPageName(), "gridSaveFlow", map);
    }

    /**
     * Flips from the presenter's current beauty state. The grid is refreshed only when the
     * publisher has a tile, since getUserIndex returns -1 otherwise.
     */
    @Override
    public void onOpenBeautifyModeClick() {
        if (meetingDetailPresenter != null) {
            boolean isOn = !meetingDetailPresenter.isBeautifyOpen();
            Tracker.trackPageEventDetail(getPageName(), "inMeeting_beauty", "isOn", isOn ? "true" : "false");
            meetingDetailPresenter.openBeautifier(isOn);
            if (meetingDetailPresenter.publisherClient() != null) {
                if (mRenderListAdapter.getUserIndex(meetingDetailPresenter.publisherClient()) != -1) {
                    mRenderListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Each begin call shows a progress dialog that the matching success or failure call dismisses;
     * failures also show the error text.
     */
    @Override
    public void onBeginAddMember() {
        showProgressDialog(getString(R.string.conference_invite_member));
    }

    @Override
    public void onAddMemberSuccess() {
        dismissProgressDialog();
    }

    @Override
    public void onAddMemberFail(Throwable error) {
        dismissProgressDialog();
        ToastUtils.showErrorToast(this, ErrorMsgUtil.getErrorMsg(error));
    }

    @Override
    public void onBeginAddRoom() {
        showProgressDialog(getString(R.string.conference_select_room_title));
    }

    @Override
    public void onAddRoomSuccess() {
        dismissProgressDialog();
    }

    @Override
    public void onAddRoomFail(Throwable error) {
        dismissProgressDialog();
        ToastUtils.showErrorToast(this, ErrorMsgUtil.getErrorMsg(error));
    }

    @Override
    public void onCallAllMemberClick() {
    }

    /**
     * The leave is requested from the presenter, then onMeetingFinish with isLeft true closes the
     * screen at once.
     */
    @Override
    public void onLeaveMeetingClick() {
        if (meetingDetailPresenter != null) {
            meetingDetailPresenter.leaveMeeting();
        }
        onMeetingFinish(null, true);
    }

    /**
     * Takes the same closing path as leaving after asking the presenter to finish the meeting.
     */
    @Override
    public void onFinishMeetingClick() {
        if (meetingDetailPresenter != null) {
            meetingDetailPresenter.finishMeeting();
        }
        onMeetingFinish(null, true);
    }

    @Override
    public void onLeaveFragmentDismiss() {
        isLeaveFragmentShowing = false;
    }

    private void showTipWithNoAction(int msgId) {
        mMeetingTopTipView.setTipTxt(msgId, 0);
    }

    private void showTipWithCloseAction(int tip, int closeBtn) {
        mMeetingTopTipView.setTipAndClickToClose(tip, closeBtn);
    }

    private void showTipWithCloseAction(String tip, int closeBtn) {
        mMeetingTopTipView.setTipAndClickToClose(tip, closeBtn);
    }

    private void showTipWithAction(int tip, int actionBtn, Runnable runnable) {
        mMeetingTopTipView.setTipAndClickEvent(tip, actionBtn, runnable);
    }

    private void showTipWithAction(String tip, int actionBtn, Runnable runnable) {
        mMeetingTopTipView.setTipAndClickEvent(tip, actionBtn, runnable);
    }

    /**
     * Called when the app's last activity stops: it records whether the camera was on and then
     * turns it off; onAppForeground uses the recorded value to restore it.
     */
    public void onHomePressed() {
        AMSDKMeetingManager manager = AlilangMeetingManager.getInstance().getCurrentMeetingManager();
        if (manager != null && manager.getPublisherClient() != null) {
            mIsVideoOnBeforeGoBk = manager.getPublisherClient().isVideoOn();
            manager.getPublisherClient().enableVideo(false, null);
        }
        Logger.info("LocalMeeting", TAG, "onHomePressed: mIsVideoOnBeforeGoBk: " + mIsVideoOnBeforeGoBk);
    }

    /**
     * A QuitMeetingEvent goes through onMeetingFinish with its isLeft value, while a
     * LeaveConferenceEvent simply closes the screen. onDestroy unregisters both.
     */
    private void registerLeftEventListener() {
        mMeetingQuitReceiver = new EventReceiver<QuitMeetingEvent>() {
            @Override
            public void onEvent(QuitMeetingEvent event) {
                onMeetingFinish(null, event.isLeft);
            }
        };
        BundlePlatform.getBundleContext().registerEventReceiver(QuitMeetingEvent.class, mMeetingQuitReceiver);
        BundlePlatform.getBundleContext().registerEventReceiver(LeaveConferenceEvent.class, mLeaveConfEventReceiver);
    }

    /**
     * Initialized with the instance, before onCreate runs, so it already exists when
     * registerLeftEventListener registers it.
     */
    private EventReceiver<LeaveConferenceEvent> mLeaveConfEventReceiver = new EventReceiver<LeaveConferenceEvent>() {
        @Override
        public void onEvent(LeaveConferenceEvent leaveConferenceEvent) {
            finish();
        }
    };

    private void showConfirmDialog(int title, int message, Runnable runnable) {
        showConfirmDialog(title, message, R.string.common_cancel, R.string.common_confirm, runnable);
    }

    /**
     * Only the right button has a listener, so cancelling just dismisses and the action runs only
     * on confirm.
     */
    private void showConfirmDialog(int title, int message, int leftBtn, int rightBtn, final Runnable runnable) {
        new ConfirmDialogFragment()
                .setTitle(getString(title))
                .setMessage(getString(message))
                .setLeftBtnText(getString(leftBtn))
                .setRightBtnText(getString(rightBtn))
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runnable.run();
                    }
                })
                .safeShow(this, "confirm_dialog");
    }

    /**
     * employeeID is added only when a logged-in user with an account id is available, and error
     * only when given. memberUUID stays empty until the join.
     */
    private HashMap<String, String> getTrackParams(String error) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        params.put("osType", "android");
        LoginService loginService = BundlePlatform.getBundleContext().getGlobalService(LoginService.class);
        if (loginService != null) {
            if (loginService.getUserInfo() != null && loginService.getUserInfo().getAccountId() != null) {
                params.put("employeeID", loginService.getUserInfo().getAccountId());
            }
        }
        params.put("appointmentID", mAppointmentId + "");
        params.put("memberUUID", mPublisherClientUUID);
        params.put("appVersion", Platform.getShortVersion());
        params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        if (error != null) {
            params.put("error", error);
        }
        return params;
    }

    /**
     * In portrait a tap only brings hidden controls back; in landscape it toggles them.
     */
    @Override
    public void onSingleClick(int position) {
        if (!DimensionHelper.isLandscape()) {
            checkMeetingControlVisible();
            return;
        }
        triggerMeetingControlVisibility();
    }

    /**
     * Full screen is offered only when the grid has more than one tile, and a position without a
     * client is ignored.
     */
    @Override
    public void onDoubleClick(int position) {
        if (mRenderListAdapter != null && mRenderListAdapter.getItemCount() > 1) {
            AMSDKMeetingClient client = mRenderListAdapter.getUser(position);
            if (client == null) return;
            makeClientFullScreen(client);
        }
    }

    /**
     * From API 26 a service that must keep running while the app is in the background is started
     * with startForegroundService; earlier versions use startService. The meeting subject, or an
     * empty string, goes into the intent.
     */
    private void startLiveService() {
        Intent intent;
        CalendarItem detail = meetingDetailPresenter.getMeetingDetail();
        if (detail != null) {
            intent = ConferenceAliveService.startIntent(detail.subject);
        } else {
            intent = ConferenceAliveService.startIntent("");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Stopping goes through startService with a stop intent, so the service itself handles
     * shutting down.
     */
    private void stopLiveService() {
        Intent intent = ConferenceAliveService.stopIntent();
        startService(intent);
    }

    /**
     * Beauty affects the user's own preview, so the whole grid is refreshed.
     */
    @Override
    public void onSwitchStateChange(boolean isOpen) {
        Tracker.trackPageEventDetail(getPageName(), "gridOpenBeaty", "isOpen", isOpen ? "true" : "false");
        if (meetingDetailPresenter != null) {
            meetingDetailPresenter.openBeautifier(isOpen);
            if (mRenderListAdapter != null) {
                mRenderListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The beauty switch is shown only for the user's own client with video on and only when the
     * presenter reports beauty as available; its state then mirrors the presenter.
     */
    private void checkBeautifyConfig(AMSDKMeetingClient client) {
        if (client != null && client.isPublisher() && client.isVideoOn()
                && meetingDetailPresenter != null
                && meetingDetailPresenter.isBeautifyEnable()) {
            mBeautySwitcher.setVisibility(View.VISIBLE);
            mBeautySwitcher.setSwitchState(meetingDetailPresenter.isBeautifyOpen());
        } else {
            mBeautySwitcher.setVisibility(View.GONE);
        }
    }

    @Override
    public String getPageName() {
        return "Page_Meeting";
    }

    /**
     * firstActivity on start means the app came to the foreground, and lastActivity on stop means
     * it went to the background.
     */
    AppStateMonitor.AbsAppStateListener mStateListener = new AppStateMonitor.AbsAppStateListener() {
        @Override
        protected void onActivityStart(Activity activity, boolean firstActivity) {
            if (firstActivity) {
                onAppForeground();
            }
        }

        @Override
        protected void onActivityStop(Activity activity, boolean lastActivity) {
            if (lastActivity) {
                onHomePressed();
            }
        }
    };


    private void registerLifeCallback() {
        AppStateMonitor.getInstance().addListener(mStateListener);
    }

    private void unRegisterLifeCallback() {
        AppStateMonitor.getInstance().removeListener(mStateListener);
    }

    /**
     * Hides the full-screen toolbars only if the layer and toolbar are still visible when it runs,
     * so a task that fires after full screen has closed does nothing.
     */
    private class FSToolsHideRunnable implements Runnable {

        @Override
        public void run() {
            if (mFSLayer.getVisibility() == View.VISIBLE) {
                if (mFSToolbar.getVisibility() == View.VISIBLE) {
                    hideFSToolbar();
                    hideStatusBar();
                }
            }
        }
    }

}
