/*
 * Shows one live stream to an audience member. It reads the live id from the launching intent,
 * asks the presenter for live details, and then either shows a password fragment or joins
 * directly. The presenter answers through the ILiveAudienceView callbacks. After a successful join
 * the interaction layer is built, and if the live is ongoing an ExoPlayer plays the HLS play URL.
 * The interaction controller listens to the player and calls back into this activity to start,
 * restart or end playback, so it must exist before the player is created.
 */
package com.alibaba.cloudmeeting.live.audience.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.cloudmeeting.live.R;
import com.alibaba.cloudmeeting.live.audience.AudienceInteractiveController;
import com.alibaba.cloudmeeting.live.audience.JoinLivePasswordFragment;
import com.alibaba.cloudmeeting.live.audience.presenter.ILiveAudienceView;
import com.alibaba.cloudmeeting.live.audience.presenter.LiveAudiencePresenter;
import com.alibaba.cloudmeeting.live.common.data.LiveDetailData;
import com.alibaba.cloudmeeting.live.common.data.LiveStatusEnum;
import com.alibaba.cloudmeeting.live.common.utils.LiveImgUtilsKt;
import com.alibaba.cloudmeeting.live.common.widget.IScrollCleanView;
import com.obravex.baseutil.Platform;
import com.obravex.imgcache.ui.RetryableDraweeWrapperView;
import com.obravex.uikit.util.StatusBarUtil;
import com.obravex.uikit.util.UIHelper;
import com.obravex.uiskeleton.baseui.BaseActivity;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class CloudLiveDetailActivity extends BaseActivity implements AudienceInteractiveController.LivePlayStateListener, ILiveAudienceView {
    /**
     * Intent extra key for the live id. Without a non-empty value no detail request is ever sent
     * and the page stays on its background image.
     */
    public static final String EXTRA_UUID = "liveUUID";
    /**
     * Intent extra key for a background image URL that is shown at once, before the detail
     * response can replace it with the server's image.
     */
    public static final String EXTRA_BK = "bgImg";
    private String liveUUID;
    private LiveAudiencePresenter audiencePresenter;
    private JoinLivePasswordFragment passwordFragment;
    /**
     * Screen-on lock created in initWakeLock, acquired in onResume and released in onPause, so it
     * is held only while the activity is in the foreground. It stays null if the power service is
     * unavailable.
     */
    private PowerManager.WakeLock mWakeLock;
    SimpleExoPlayer simpleExoPlayer;
    PlayerView exoPlayer;
    private View btnClose, bkImage;
    private RetryableDraweeWrapperView bkImageContent;
    private FrameLayout actionLayerContainer;

    private LiveDetailData liveDetailData;
    private AudienceInteractiveController interactiveController;
    /**
     * HLS play URL read by setPlayerParam. onLiveJoinSuccess sets it on the first join, and the
     * reloaded details set it on a restart.
     */
    private String mVideoUrl = "";
    /**
     * Set by restartLive or liveBegin and never cleared here. From then on every detail response,
     * including one from the error view's retry, updates the running controller and restarts the
     * player instead of going through password or join again.
     */
    private boolean isRestartLive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the window already draws behind transparent system bars;
        // adjustPosToStatus compensates for this.
        makeWindowFullScreen();
        setContentView(R.layout.activity_live_audience);

        audiencePresenter = new LiveAudiencePresenter();
        // The presenter is attached before any request is sent, so its callbacks can reach this
        // view.
        audiencePresenter.onViewAttached(this);

        initView();

        //获取系统服务
        initWakeLock();

        adjustPosToStatus();

        initViewVisibility();

        Intent intent = getIntent();
        // The detail request goes out last, after every view its callback may touch has been
        // looked up and given its starting visibility.
        initData(intent);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveLive();
            }
        });

    }

    private void initWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (pm != null) {
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "alilang:videoMetting");
        }
    }

    private void initView() {
        btnClose = findViewById(R.id.btnClose);
        bkImage = findViewById(R.id.bkImage);
        String bkImgUrl = getIntent().getStringExtra(EXTRA_BK);
        bkImageContent = findViewById(R.id.bkImageContent);
        if (!TextUtils.isEmpty(bkImgUrl)) {
            LiveImgUtilsKt.bindLivePageGg(bkImageContent, bkImgUrl);
        }
        exoPlayer = findViewById(R.id.exoPlayer);
        actionLayerContainer = findViewById(R.id.layerCon);
    }

    /**
     * Needs interactiveController to be non-null because it is registered as both the player
     * listener and the video listener. onJoinSuccess ensures this by building the interaction
     * layer first.
     */
    private void initExoPlayer() {
        //播放器
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this);
        simpleExoPlayer.addListener(interactiveController);
        simpleExoPlayer.addVideoListener(interactiveController);
        exoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        //视频缩放模式
        simpleExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        exoPlayer.setPlayer(simpleExoPlayer);
        setPlayerParam();
        // The progress dialog stays until the controller reports liveStartPlay or livePlayFailed.
        showProgressDialog();

    }

    /**
     * After liveEnd releases the player the field is null, so a restart builds a fresh player.
     * Otherwise the existing player is prepared again with the current mVideoUrl.
     */
    private void restartPlayer() {
        if (simpleExoPlayer != null) {
            setPlayerParam();
            showProgressDialog();
        } else {
            initExoPlayer();
        }
    }

    private void setPlayerParam() {
        Uri uri = Uri.parse(mVideoUrl);
        //设置UserAgent
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory("alimeeting", null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, httpDataSourceFactory);
        HlsMediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        //准备播放
        simpleExoPlayer.prepare(videoSource);
        //设置自动播放
        simpleExoPlayer.setPlayWhenReady(true);
    }

    private void adjustPosToStatus() {
        // The window is laid out under the status bar, so the close button's top margin becomes
        // the status bar height to keep the button below the bar.
        int statusHeight = StatusBarUtil.getStatusBarHeight(this);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) btnClose.getLayoutParams();
        params.setMargins(params.leftMargin, statusHeight, params.rightMargin, params.bottomMargin);
    }

    private void initData(Intent intent) {
        if (intent != null) {
            liveUUID = intent.getStringExtra(EXTRA_UUID);

            // A missing presenter or an empty id skips the request, and nothing else loads the
            // details.
            if (audiencePresenter != null && !TextUtils.isEmpty(liveUUID)) {
                audiencePresenter.getLiveDetailInfo(liveUUID);
            }
        }
    }

    private void initViewVisibility() {
        // Starting state: the player is hidden and the action layer takes up space but is not
        // drawn, so only the background image shows until details arrive.
        exoPlayer.setVisibility(View.GONE);
        actionLayerContainer.setVisibility(View.INVISIBLE);
        bkImage.setVisibility(View.VISIBLE);
    }


    @Override
    public void onLiveJoinSuccess(String playUrl) {
        mVideoUrl = playUrl;
        // A join result that arrives before details have loaded is ignored, and the player is not
        // started.
        if (liveDetailData != null) {
            // The password fragment is removed before the interaction layer takes over the same
            // container.
            if (liveDetailData.needPassword()) {
                dismissPasswdFragment();
            }
            onJoinSuccess();
        }
    }

    @Override
    public void onLiveJoinFail() {
        //密码页未显示时展示错误页
        if (passwordFragment == null || !passwordFragment.isAdded()) {
            onNetworkFailed();
        }
    }

    @Override
    public void onAudienceLeaveSuccess() {
        finish();
    }

    @Override
    public void onAudienceLeaveFail() {
        finish();
    }

    @Override
    public void onBackPressed() {
        leaveLive();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        leaveLive();
        super.onDestroy();
    }

    @Override
    public void onLiveDetailLoaded(LiveDetailData liveDetailData) {
        // An empty response, or one without liveInfo, is ignored and leaves the screen as it was.
        if (liveDetailData == null || liveDetailData.liveInfo == null) {
            return;
        }
        this.liveDetailData = liveDetailData;
        if (this.liveDetailData.liveInfo.backgroundImg != null) {
            LiveImgUtilsKt.bindLivePageGg(bkImageContent, this.liveDetailData.liveInfo.backgroundImg);
        }

        if (isRestartLive) {
            mVideoUrl = this.liveDetailData.getPlayUrl();
            interactiveController.updateLiveData(this.liveDetailData);
            restartPlayer();
            return;
        }

        if (this.liveDetailData.needPassword()) {
            showPasswdFragment();
        } else {
            // Clears any error view from an earlier failure before joining with an empty password.
            actionLayerContainer.removeAllViews();
            if (audiencePresenter != null && !TextUtils.isEmpty(liveUUID)) {
                audiencePresenter.joinLive(liveUUID, "");
            }
        }
    }

    @Override
    public void onLiveDetailFail() {
        onNetworkFailed();
    }

    private void onNetworkFailed() {
        // The error view is only added to an empty container, so repeated failures don't stack
        // copies. If the container already holds the password page or the interaction layer,
        // nothing is shown.
        if (actionLayerContainer.getChildCount() == 0) {
            View view = LayoutInflater.from(Platform.getContext()).inflate(R.layout.layout_live_error_action, null, false);
            TextView errorTxt = view.findViewById(R.id.errorTxt);
            TextView tvAction = view.findViewById(R.id.action);
            errorTxt.setText(R.string.live_detail_failed);
            tvAction.setText(R.string.live_detail_failed_action);
            actionLayerContainer.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.setMargins(0, UIHelper.dp2px(this, 180), 0, 0);
            actionLayerContainer.addView(view, params);
            tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry asks for the details again; if isRestartLive is set, the response
                    // goes down the restart path.
                    if (audiencePresenter != null && !TextUtils.isEmpty(liveUUID)) {
                        audiencePresenter.getLiveDetailInfo(liveUUID);
                    }
                }
            });
        }
    }


    private void showPasswdFragment() {
        actionLayerContainer.removeAllViews();
        // The close button is hidden while the password page owns the action container.
        btnClose.setVisibility(View.GONE);
        actionLayerContainer.setVisibility(View.VISIBLE);
        passwordFragment = new JoinLivePasswordFragment();
        passwordFragment.setData(audiencePresenter, liveUUID);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layerCon, passwordFragment);
        transaction.commit();
    }

    private void dismissPasswdFragment() {
        if (passwordFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(passwordFragment);
            transaction.commit();
            // Cleared so that onLiveJoinFail no longer treats the password page as present.
            passwordFragment = null;
        }
    }

    private void onJoinSuccess() {
        btnClose.setVisibility(View.GONE);
        initInteractionLayer();
        if (liveDetailData != null) {
            // Only an ongoing live creates a player; for any other status the controller shows the
            // state info instead.
            if (liveDetailData.getLiveStatus() == LiveStatusEnum.ONGOING.getCode()) {
                initExoPlayer();
            } else {
                interactiveController.showLiveStateInfo();
            }
        }
    }

    private void initInteractionLayer() {
        //初始化直播间交互布局
        if (interactiveController == null) {
            actionLayerContainer.setVisibility(View.VISIBLE);
            interactiveController = new AudienceInteractiveController(liveDetailData, this);
            View v = interactiveController.generateViewContent(this);
            if (v != null) {
                actionLayerContainer.removeAllViews();
                actionLayerContainer.addView(v);
            }
        }
    }

    /**
     * Reached from the close button, onBackPressed and onDestroy, so it can run more than once.
     * Nulling the player after release keeps a second call from releasing it again, and any
     * exception is swallowed so closing always continues.
     */
    private void leaveLive() {
        try {
            if (audiencePresenter != null && !TextUtils.isEmpty(liveUUID)) {
                audiencePresenter.leaveLive(liveUUID);
            }
            // The viewer has left: a join or detail still on its way is dropped.
            audiencePresenter.onDestroyed();
            if (interactiveController != null) {
                interactiveController.leaveLive();
            }
            if (simpleExoPlayer != null) {
                simpleExoPlayer.release();
                simpleExoPlayer = null;
            }
        } catch (Exception ignored) {

        }

    }

    private void makeWindowFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }

    @Override
    public void liveStartPlay() {
        //开始播放
        exoPlayer.setVisibility(View.VISIBLE);
        bkImage.setVisibility(View.GONE);
        dismissProgressDialog();
        if (interactiveController != null) {
            // The scroll detector is bound only once playback has started, so the gesture is not
            // offered over the background image.
            interactiveController.bindScrollCleanAction((IScrollCleanView) findViewById(R.id.scrollDetectView));
            interactiveController.checkShowScrollCleanToast();
        }
    }

    @Override
    public void livePlayFailed(int errorCode, String code) {
        // 播放失败
        bkImage.setVisibility(View.VISIBLE);
        dismissProgressDialog();
    }

    @Override
    public void restartLive() {
        if (audiencePresenter != null && !TextUtils.isEmpty(liveUUID)) {
            // Marks the next detail response as a restart so it refreshes the controller and
            // player rather than joining again.
            isRestartLive = true;
            audiencePresenter.getLiveDetailInfo(liveUUID);
        }
    }

    @Override
    public void liveBegin() {
        if (audiencePresenter != null && !TextUtils.isEmpty(liveUUID)) {
            // Same path as restartLive: the details are reloaded, and onLiveDetailLoaded then
            // restarts playback with the new play URL.
            isRestartLive = true;
            audiencePresenter.getLiveDetailInfo(liveUUID);
        }
    }

    @Override
    public void liveEnd() {
        //播放器停止播放，并显示背景图
        if (simpleExoPlayer != null) {
            // The controller is detached before release so the discarded player sends no further
            // events to it.
            simpleExoPlayer.removeListener(interactiveController);
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }
        exoPlayer.setVisibility(View.GONE);
        bkImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWakeLock != null) {
            // Keeps the screen on while the stream is visible; the matching release happens in
            // onPause.
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }
}
