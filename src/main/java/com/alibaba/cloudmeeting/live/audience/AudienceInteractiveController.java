/*
 * Drives the audience-side overlay of a live stream, turning live status, countdown, ExoPlayer
 * callbacks and live start/end events into hint views and LivePlayStateListener calls. Every hint
 * method clears hintContainer before adding its view, so at most one hint from this class is shown
 * at a time. Playback is watched for a black screen: reaching READY schedules a check five seconds
 * later, and that check asks the listener to restart the live if no frame has rendered and a start
 * event has arrived. onFirstFrameRender and receiveStartMsg carry that state between player
 * callbacks, the start event and the delayed check.
 */
package com.alibaba.cloudmeeting.live.audience;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.cloudmeeting.live.R;
import com.alibaba.cloudmeeting.live.common.data.GiftData;
import com.alibaba.cloudmeeting.live.common.data.LiveDetailData;
import com.alibaba.cloudmeeting.live.common.data.LiveStatusEnum;
import com.alibaba.cloudmeeting.live.common.message.model.LiveGiftMessage;
import com.alibaba.cloudmeeting.live.common.share.LiveShareFragment;
import com.alibaba.cloudmeeting.live.common.widget.BaseInteractiveController;
import com.alibaba.cloudmeeting.live.common.widget.CountDownTextView;
import com.alibaba.cloudmeeting.live.common.widget.GiftSelectFragment;
import com.alibaba.cloudmeeting.live.common.widget.GiftSelectListener;
import com.alibaba.cloudmeeting.live.common.widget.LiveTitleBar;
import com.alibaba.cloudmeeting.live.gift.LiveGiftManager;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.baseutil.Platform;
import com.obravex.storage.PrimaryStorage;
import com.obravex.storage.StorageManager;
import com.obravex.thanosapiservice.user.IUserService;
import com.obravex.uikit.util.DialogHelper;
import com.obravex.uikit.util.ToastUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoListener;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * 观众交互类
 */
public class AudienceInteractiveController extends BaseInteractiveController implements
        CountDownTextView.OnCountDownCompleteListener, GiftSelectListener, Player.EventListener, VideoListener {

    /**
     * Callbacks through which the hosting screen learns of the live starting, ending, failing or
     * first playing, and is asked to restart playback.
     */
    public interface LivePlayStateListener {
        void liveBegin();

        void liveEnd();

        void livePlayFailed(int errorCode, String message);

        void liveStartPlay();

        void restartLive();
    }

    private static final String KEY_NEED_SHOW_SCROLL_TOAST = "audience_need_show_scroll_clean_toast";

    /**
     * Reads the flag with a default of true and then stores false, so it returns true only on the
     * first call for the stored key and false after that.
     */
    @Override
    protected boolean shouldShowScrollCleanToast() {

        Context context = Platform.getContext();
       PrimaryStorage primaryStorage = StorageManager.getInstance(context).getPrimaryStorage();
        boolean needShow = primaryStorage.getBoolean(KEY_NEED_SHOW_SCROLL_TOAST, true);
        primaryStorage.putBoolean(KEY_NEED_SHOW_SCROLL_TOAST, false);
        return needShow;
    }

    /**
     * The countdown view exists only after showCountDownTime has run; onLiveStart checks it for
     * null before cancelling.
     */
    CountDownTextView countDownTextView;
    LiveShareFragment shareFragment;
    GiftSelectFragment giftSelectFragment;
    LivePlayStateListener playStateListener;
    private String userNick;
    /**
     * Volatile because checkRenderTask reads it on the Schedulers.io() thread while player
     * callbacks write it.
     */
    private volatile boolean onFirstFrameRender = false;
    /**
     * Set only by onLiveStart and never cleared, since it is private, so the black-screen restart
     * cannot fire before a start event.
     */
    private boolean receiveStartMsg = false;

    /**
     * The nickname is read once here; it is null when there is no user service or user info, and
     * it is then passed unchanged into the local gift messages.
     */
    public AudienceInteractiveController(LiveDetailData liveDetailData, LivePlayStateListener playStateListener) {
        super(liveDetailData);
        this.playStateListener = playStateListener;
        IUserService userService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
        if (userService != null && userService.getUserInfo() != null) {
            userNick = userService.getUserInfo().nickName;
        } else {
            userNick = null;
        }
    }

    @Override
    protected void initTitleBar() {
        // The audience flag is set before the base initialization runs, so that code already sees
        // audience mode.
        titleBar.setIsAudience(true);
        super.initTitleBar();
        titleBar.setCloseClickListener(view -> {
            if (hostActivity.get() != null) {
                this.hostActivity.get().finish();
            }
        });

    }

    @Override
    protected void initActionLayout(FrameLayout parentLayout, LayoutInflater inflater) {
        View layout = inflater.inflate(R.layout.layout_audience_action, null, false);
        // Share and gift buttons open their dialogs only while hostActivity still yields an
        // activity.
        layout.findViewById(R.id.shareBtn).setOnClickListener(view -> {
            showShareFragment();
        });
        layout.findViewById(R.id.btnPresent).setOnClickListener(view -> {
            showPresentFragment();
        });
        actionLayout.addView(layout);
        titleBar.setIsAudience(true);

    }

    /**
     * This controller is registered as the completion listener, so when the countdown ends
     * onCountDownComplete replaces it with the about-to-start message. Without live data the view
     * is shown but no countdown starts.
     */
    public void showCountDownTime() {
        hintContainer.removeAllViews();
        View contentView = LayoutInflater.from(Platform.getContext()).inflate(R.layout.layout_live_countdown_time, null, false);
        TextView hintTxt = contentView.findViewById(R.id.hintTxt);
        countDownTextView = contentView.findViewById(R.id.countDownTxt);
        countDownTextView.setCompleteListener(this);
        hintContainer.addView(contentView);
        hintTxt.setText(R.string.live_time_to_live_start);
        if (liveDetailData != null) {
            countDownTextView.startCountDown(liveDetailData.getLiveBookTime());
        }
    }

    public void showMsgInfo(String hint, String msg) {
        hintContainer.removeAllViews();
        hintContainer.setVisibility(View.VISIBLE);
        View contentView = LayoutInflater.from(Platform.getContext()).inflate(R.layout.layout_live_msg_hint, null, false);
        TextView hintTxt = contentView.findViewById(R.id.hintTxt);
        TextView msgTxt = contentView.findViewById(R.id.mainTxt);
        // An empty hint or message hides its TextView; showMsgInfo("", text) shows only the main
        // line.
        if (TextUtils.isEmpty(hint)) {
            hintTxt.setVisibility(View.GONE);
        } else {
            hintTxt.setVisibility(View.VISIBLE);
            hintTxt.setText(hint);
        }

        if (TextUtils.isEmpty(msg)) {
            msgTxt.setVisibility(View.GONE);
        } else {
            msgTxt.setVisibility(View.VISIBLE);
            msgTxt.setText(msg);
        }
        hintContainer.addView(contentView);
    }

    public void showInfoWithAction(String msg, final Runnable action) {
        hintContainer.removeAllViews();
        hintContainer.setVisibility(View.VISIBLE);
        View layout = layoutInflater.inflate(R.layout.layout_live_error_action, hintContainer, false);
        TextView errorText = layout.findViewById(R.id.errorTxt);
        TextView actionText = layout.findViewById(R.id.action);
        actionText.setText(R.string.live_detail_failed_action);
        errorText.setText(msg);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = Gravity.CENTER;
        hintContainer.addView(layout, layoutParam);
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is posted to the main looper, so it runs on the main thread after the
                // click has been handled.
                new Handler(Looper.getMainLooper()).post(action);
            }
        });
    }

    /**
     * END shows the stopped message. NOTICE shows the countdown while the booked time is still
     * ahead, and the about-to-start message once it has passed (booked 10:00, now 10:05). Every
     * other status shows only the anchor-on-the-way line.
     */
    public void showLiveStateInfo() {
        if (liveDetailData == null) {
            return;
        }
        if (liveDetailData.getLiveStatus() == LiveStatusEnum.END.getCode()) {
            showMsgInfo("", Platform.getContext().getResources().getString(R.string.live_stopped));
        } else if (liveDetailData.getLiveStatus() == LiveStatusEnum.NOTICE.getCode()) {
            if (isLiveStartTimePassed()) {
                showMsgInfo(Platform.getContext().getResources().getString(R.string.live_about_to_start), Platform.getContext().getResources().getString(R.string.anchor_on_the_way));
            } else {
                showCountDownTime();
            }

        } else {
            showMsgInfo("", Platform.getContext().getResources().getString(R.string.anchor_on_the_way));
        }
    }

    private boolean isLiveStartTimePassed() {
        if (liveDetailData != null) {
            // Strictly later: when the current millisecond equals the booked time, the start has
            // not passed. Without live data the answer is false.
            return System.currentTimeMillis() > liveDetailData.getLiveBookTime();
        }
        return false;
    }

    private void showShareFragment() {
        if (hostActivity.get() != null) {
            // The fragment is built once and reused, and the live detail is attached only at that
            // first build.
            if (shareFragment == null) {
                shareFragment = new LiveShareFragment();
                shareFragment.setLiveDetail(liveDetailData);
            }
            DialogHelper.showDialogFragment(hostActivity.get(), shareFragment, "share");
        }

    }

    private void showPresentFragment() {
        if (hostActivity.get() != null) {
            // The gift list is fetched on every tap, but only the first successful list builds the
            // fragment; later lists do not reach the reused instance. On failure a gift sync is
            // requested and a toast asks the user to retry.
            LiveGiftManager.fetchGift(liveDetailData.liveInfo.liveUUID).subscribe(giftInfos -> {
                if (giftSelectFragment == null) {
                    giftSelectFragment = new GiftSelectFragment(giftInfos);
                }
                giftSelectFragment.setOnGiftSelectListener(AudienceInteractiveController.this);
                DialogHelper.showDialogFragment(hostActivity.get(), giftSelectFragment, "gift");
            }, e -> {
                LiveGiftManager.syncGift(liveDetailData.getLiveUUID());
                Context context = Platform.getContext();
                ToastUtils.showTextToast(context, context.getString(R.string.live_error_gift_list_not_synced));
            });
        }
    }

    @Override
    public void onGiftSelected(@NotNull GiftData giftItem) {
        //send
        if (liveDetailData != null) {
            // The gift is sent only when live data exists, but the local gift message below is
            // shown either way, under the cached nickname.
            LiveGiftManager.sendGift(liveDetailData.getLiveUUID(), giftItem.giftId);
        }
        onMessage(new LiveGiftMessage(giftItem, userNick));
    }


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // Hints are cleared on READY, BUFFERING and ENDED. IDLE and any other state leave them
            // as they are. On READY, liveStartPlay and the black-screen check run only when a
            // listener is set.
            case ExoPlayer.STATE_READY: {
                hintContainer.removeAllViews();
                if (playStateListener != null) {
                    playStateListener.liveStartPlay();
                    checkIsBlackScreen();
                }
            }
            break;
            case ExoPlayer.STATE_BUFFERING:
                hintContainer.removeAllViews();
                break;

            case ExoPlayer.STATE_ENDED:
                hintContainer.removeAllViews();
                break;
        }
    }


    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Clearing the flag means a later check waits for a fresh first frame. The retry overlay
        // reports through restartLive.
        onFirstFrameRender = false;
        if (playStateListener != null) {
            playStateListener.livePlayFailed(error.type, error.getMessage());
        }
        showInfoWithAction(Platform.getContext().getResources().getString(R.string.live_stream_gone), new Runnable() {
            @Override
            public void run() {
                if (playStateListener != null) {
                    playStateListener.restartLive();
                }
            }
        });
    }

    @Override
    protected void onLiveStart() {
        // Resetting the frame flag makes the black-screen check wait for a frame after this start.
        // Setting receiveStartMsg allows checkRenderTask to restart playback.
        onFirstFrameRender = false;
        receiveStartMsg = true;
        // Notify live begin after a 10 second delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playStateListener != null) {
                    playStateListener.liveBegin();
                }
                if (countDownTextView != null) {
                    countDownTextView.cancelCountDown();
                }
            }
        }, 10 * 1000);
    }

    @Override
    protected void onLiveEnd() {
        // The stopped message replaces whatever hint was showing, including a running countdown's
        // view.
        showMsgInfo("", Platform.getContext().getResources().getString(R.string.live_stopped));
        if (playStateListener != null) {
            playStateListener.liveEnd();
        }
    }

    @Override
    public void onCountDownComplete() {
        // Same text as the NOTICE case in showLiveStateInfo once the booked time has passed.
        showMsgInfo(Platform.getContext().getResources().getString(R.string.live_about_to_start), Platform.getContext().getResources().getString(R.string.anchor_on_the_way));
    }

    //更新下ｔｉｔｌｅ
    public void updateLiveData(LiveDetailData liveDetailData) {
        // The new data is taken only if data was already present. Otherwise the call does nothing,
        // not even a title refresh.
        if (this.liveDetailData != null) {
            this.liveDetailData = liveDetailData;
            titleBar.setData(new LiveTitleBar.LiveTitleData(this.liveDetailData.getLiveName(), this.liveDetailData.getCreatorName(),
                    this.liveDetailData.getLiveStatus(), this.liveDetailData.liveInfo.startTime));
        }
    }


    @Override
    public void onRenderedFirstFrame() {
        // Any checkRenderTask already scheduled will see this and skip the restart.
        onFirstFrameRender = true;
    }

    private void checkIsBlackScreen() {
        if (onFirstFrameRender) {
            return;
        }
        // Each READY without a rendered frame schedules another run. The task runs on an RxJava io
        // thread, so restartLive is called off the main thread.
        Schedulers.io().scheduleDirect(checkRenderTask, 5, TimeUnit.SECONDS);
    }


    private Runnable checkRenderTask = new Runnable() {
        @Override
        public void run() {
            // Example: READY at 0 s, no frame by 5 s, and a start event already received, so
            // restartLive is called. If no start event has arrived, nothing happens.
            if (!onFirstFrameRender && receiveStartMsg) {
                if (!onFirstFrameRender) {
                    if (playStateListener != null) {
                        playStateListener.restartLive();
                    }
                }
            }
        }
    };


}
