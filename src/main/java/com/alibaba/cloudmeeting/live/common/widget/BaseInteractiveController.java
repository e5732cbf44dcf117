/*
 * Drives the interactive overlay of a live-stream page: chat messages, join tips, a gift banner,
 * likes, audience count and the swipe-to-clear mode. The constructor creates a LiveMessageChannel
 * with this controller as its listener and syncs gifts. generateViewContent then inflates the
 * layout, binds the views (subclasses fill the action area through initActionLayout) and opens the
 * channel only after the views exist. Incoming messages reach onMessage, which dispatches them by
 * type. Timed hiding of the join tip and gift banner goes through LiveMsgHandler, and
 * isActionViewClosed, set by the clear callback, stops new tips and gifts from showing.
 */
package com.alibaba.cloudmeeting.live.common.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.alibaba.cloudmeeting.live.R;
import com.alibaba.cloudmeeting.live.common.LiveMessageChannel;
import com.alibaba.cloudmeeting.live.common.LiveMessageListAdapter;
import com.alibaba.cloudmeeting.live.common.data.GiftData;
import com.alibaba.cloudmeeting.live.common.data.LiveDetailData;
import com.alibaba.cloudmeeting.live.common.message.model.BaseLiveInterMessage;
import com.alibaba.cloudmeeting.live.common.message.model.LiveDigMessage;
import com.alibaba.cloudmeeting.live.common.message.model.LiveGiftMessage;
import com.alibaba.cloudmeeting.live.common.message.model.LiveShareMessage;
import com.alibaba.cloudmeeting.live.common.message.model.LiveStaticsMessage;
import com.alibaba.cloudmeeting.live.common.message.model.LiveStatusMessage;
import com.alibaba.cloudmeeting.live.common.utils.LiveImgUtilsKt;
import com.alibaba.cloudmeeting.live.gift.LiveGiftManager;
import com.obravex.baseutil.Platform;
import com.obravex.baseutil.handler.WeakReferenceHandler;
import com.obravex.baseutil.utils.SchedulerUtils;
import com.obravex.common.log.Logger;
import com.obravex.uikit.util.UIHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Subclasses must supply shouldShowScrollCleanToast and initActionLayout, and may override the
 * empty onLiveStart and onLiveEnd hooks.
 */
public abstract class BaseInteractiveController implements LiveMessageChannel.LiveChannelMsgListener {
    public static final String TAG = "InteractiveController";

    /**
     * Delays are in milliseconds; the two MSG_ ids are the handler "what" values that
     * LiveMsgHandler.handleMessage switches on.
     */
    public static final int DELAY_DISMISS_USER_JOIN_TIPS = 3000;
    public static final int DELAY_DISMISS_GIFT_VIEW = 5000;
    public static final int MSG_DISMISS_USER_JOIN_TIPS = 11;
    public static final int MSG_DISMISS_GIFT = 12;

    protected LiveMessageChannel messageChannel;
    protected RecyclerView messageListView;
    protected LiveMessageListAdapter messageListAdapter;
    protected FrameLayout actionLayout;
    protected View userJoinMsgContainer;
    protected TextSwitcher userJoinMsgView;
    protected FrameLayout giftDisplayContainer;
    protected FrameLayout hintContainer;
    protected LiveDetailData liveDetailData;
    protected LayoutInflater layoutInflater;
    protected WeakReference<FragmentActivity> hostActivity;
    protected LiveTitleBar titleBar;
    /**
     * The handler is given this controller and passes it back to handleMessage, so the dismiss
     * steps run on the controller that scheduled them.
     */
    protected LiveMsgHandler uiHandler = new LiveMsgHandler(this);
    /**
     * True between onClearEnd and onRecovery; while set, onUserJoined and onGiftReceive return
     * without showing anything, and initUserJoinView skips setup.
     */
    protected boolean isActionViewClosed = false;
    protected View likeBtn;
    protected TextView likeCount;
    protected View likeLayout;
    protected PeriscopeLayout periscopeLayout;
    /**
     * These four animators are created lazily on first use and reused, so offsets computed at
     * creation (measured width, screen width) stay fixed afterwards.
     */
    private Animator userJoinDismissAnimator;
    private Animator userJoinShowAnimator;
    private Animator giftDisplayHideAnim;
    private Animator giftDisplayShowAnim;
    private ViewStub liveScrollTipsLayout;

    /**
     * Running like total: raised by each dig message and, if lower, by the digNum of a statistics
     * message.
     */
    private long totalLikeCount = 0;

    public BaseInteractiveController(LiveDetailData data) {
        liveDetailData = data;
        prepareLive();
    }

    /**
     * With null data no channel is created, so generateViewContent, which calls openChannel, needs
     * non-null data.
     */
    public void prepareLive() {
        if (liveDetailData != null) {
            // Reuses an existing channel, so calling prepareLive again does not replace the
            // listener registration.
            if (messageChannel == null) {
                messageChannel = new LiveMessageChannel(this);
            }
            LiveGiftManager.syncGift(liveDetailData.liveInfo.liveUUID);
        }
    }

    /**
     * Only closes the channel; views, pending handler messages and animators are left as they are.
     */
    public void leaveLive() {
        if (messageChannel != null) {
            messageChannel.closeChannel();
        }
    }

    /**
     * init view and layout.
     */
    public View generateViewContent(@NonNull FragmentActivity activity) {
        // Held weakly; initMsgList reads it back through get() to build its layout manager.
        hostActivity = new WeakReference<>(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.layout_live_operation_layer, null, false);
        messageListView = contentView.findViewById(R.id.msgList);
        userJoinMsgView = contentView.findViewById(R.id.userJoinMsgView);
        userJoinMsgContainer = contentView.findViewById(R.id.userJoinMsgLayout);
        giftDisplayContainer = contentView.findViewById(R.id.giftDisplayContainer);
        liveScrollTipsLayout = contentView.findViewById(R.id.liveScrollTipsLayout);

        likeBtn = contentView.findViewById(R.id.likeBtn);
        likeLayout = contentView.findViewById(R.id.likeLayout);
        likeCount = contentView.findViewById(R.id.likeCount);
        actionLayout = contentView.findViewById(R.id.operationContainer);

        titleBar = contentView.findViewById(R.id.titleBar);

        hintContainer = contentView.findViewById(R.id.hintInfoContainer);

        periscopeLayout = contentView.findViewById(R.id.periscopeLayout);
        periscopeLayout.isActivity(false);

        layoutInflater = inflater;

        // Runs only after every view field above is assigned, because the init steps it calls read
        // those fields.
        bindViews(activity, contentView, inflater);

        // Opened last, so messages arriving through the channel find the message list, title bar
        // and like views already bound.
        messageChannel.openChannel(liveDetailData.getCreatorId(), liveDetailData.getTopic());

        return contentView;
    }

    /**
     * check and show scroll tips for user if necessary.
     */
    public void checkShowScrollCleanToast() {
        if (!shouldShowScrollCleanToast()) {
            return;
        }
        // The listener is set before inflate() so it runs when the stub is replaced; a ViewStub
        // can be inflated only once, so this path is for a single call.
        liveScrollTipsLayout.setOnInflateListener((stub, inflated) -> {
            // swipe action hint anim
            View icon = inflated.findViewById(R.id.iconScrollToast);
            // Example: at density 2, 80 dp gives dis = 160 px, so the icon slides from -160 px to
            // +160 px.
            int dis = UIHelper.dp2px(icon.getContext(), 80);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(icon, "translationX", -dis, dis);
            // A repeat count of 3 gives four passes of 1000 ms each, while the hint layout is
            // hidden after 3000 ms.
            objectAnimator.setRepeatCount(3);
            objectAnimator.setRepeatMode(ValueAnimator.RESTART);
            objectAnimator.setDuration(1000);
            objectAnimator.start();

            SchedulerUtils.runOnMainThreadDelayed(() -> {
                inflated.setVisibility(View.GONE);
            }, 3000);
        });
        liveScrollTipsLayout.inflate();
    }

    protected abstract boolean shouldShowScrollCleanToast();

    public void bindViews(Context context, View contentView, LayoutInflater inflater) {
        // The title bar reads name, creator, status and start time from the data, so it is skipped
        // when there is none.
        if (liveDetailData != null) {
            initTitleBar();
        }
        initMsgList();
        initUserJoinView(inflater);
        initGiftContainer(context);
        initActionLayout(actionLayout, inflater);
        initBtnActions();
    }

    private void initUserJoinView(LayoutInflater inflater) {
        if (userJoinMsgView == null || isActionViewClosed) {
            return;
        }
        Context context = userJoinMsgView.getContext();
        // TextSwitcher calls this factory to build its two child views; the in and out animations
        // play when the text switches.
        userJoinMsgView.setFactory(() -> inflater.inflate(R.layout.layout_live_user_join_tips, null, false));
        userJoinMsgView.setInAnimation(context, R.anim.live_user_join_tips_bottom_in);
        userJoinMsgView.setOutAnimation(context, R.anim.live_user_join_tips_top_out);
        // Starts hidden; onUserJoined makes it visible and slides it in on the first join.
        userJoinMsgContainer.setVisibility(View.GONE);
    }

    protected abstract void initActionLayout(FrameLayout actionContainer, @NonNull LayoutInflater inflater);

    protected void initTitleBar() {
        titleBar.setData(new LiveTitleBar.LiveTitleData(liveDetailData.getLiveName(), liveDetailData.getCreatorName(),
                liveDetailData.getLiveStatus(), liveDetailData.liveInfo.startTime));
    }

    private void initMsgList() {
        // hostActivity was set by generateViewContent before bindViews, so get() returns the
        // inflating activity here.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(hostActivity.get(), RecyclerView.VERTICAL, false);
        messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        messageListView.setLayoutManager(linearLayoutManager);
        messageListAdapter = new LiveMessageListAdapter();
        messageListView.setAdapter(messageListAdapter);
    }

    protected void onUserJoined(String name) {
        if (isActionViewClosed) {
            return;
        }
        // Replaces any pending dismissal, so the tip hides 3000 ms after the latest join; joins at
        // 0 s and 2 s hide it at 5 s.
        uiHandler.sendSingleMessage(MSG_DISMISS_USER_JOIN_TIPS, DELAY_DISMISS_USER_JOIN_TIPS);
        // Cancelling a running dismiss also fires onAnimationEnd, which sets the container GONE,
        // so the visibility check below slides it back in.
        if (userJoinDismissAnimator != null) {
            userJoinDismissAnimator.cancel();
        }
        String msg = Platform.getContext().getString(R.string.live_tips_user_joined, name);
        // setCurrentText replaces the text without playing the switcher's in/out animations.
        userJoinMsgView.setCurrentText(msg);

        if (userJoinMsgContainer.getVisibility() != View.VISIBLE) {
            userJoinMsgContainer.setVisibility(View.VISIBLE);
            // Starts off-screen to the left by the container's measured width plus 16 dp, then
            // decelerates to 0 over 200 ms.
            userJoinShowAnimator = ObjectAnimator.ofFloat(userJoinMsgContainer, "translationX",
                    -userJoinMsgContainer.getMeasuredWidth() - UIHelper.dip2px(userJoinMsgView.getContext(), 16), 0).setDuration(200);
            userJoinShowAnimator.setInterpolator(new DecelerateInterpolator());
            userJoinShowAnimator.addListener(new ViewVisibleChangeAnimListener(userJoinMsgContainer, true));
            userJoinShowAnimator.start();
        }

    }

    /**
     * Called by the handler 3000 ms after the last join; slides the tip left by the same offset
     * used for showing, and the listener sets it GONE at the end.
     */
    private void handleUserJoinDismiss() {
        if (userJoinDismissAnimator == null) {
            userJoinDismissAnimator = ObjectAnimator.ofFloat(userJoinMsgContainer, "translationX",
                    0.0f, -userJoinMsgContainer.getMeasuredWidth() - UIHelper.dip2px(userJoinMsgView.getContext(), 16)).setDuration(200);
            userJoinDismissAnimator.addListener(new ViewVisibleChangeAnimListener(userJoinMsgContainer, false));
        }
        userJoinDismissAnimator.start();
    }

    /**
     * Uses a single banner view: fills name, summary and image, stops any hide in progress, slides
     * the banner in if hidden and pushes dismissal to 5000 ms after this gift.
     */
    protected void onGiftReceive(GiftData data, String nickName) {
        if (giftDisplayContainer != null && data != null && !isActionViewClosed) {
            if (layoutInflater == null) {
                // Falls back to the application context when generateViewContent has not yet set
                // the inflater.
                layoutInflater = LayoutInflater.from(Platform.getContext());
            }
            View giftWrapper;
            if (giftDisplayContainer.getChildCount() > 0) {
                giftWrapper = giftDisplayContainer.getChildAt(0);
            } else {
                giftWrapper = layoutInflater.inflate(R.layout.layout_live_gift_received, null, false);
                giftDisplayContainer.addView(giftWrapper);
                // A freshly added banner starts GONE so the visibility check below plays the
                // slide-in.
                giftDisplayContainer.setVisibility(View.GONE);
            }
            ((TextView) giftWrapper.findViewById(R.id.txtUserName)).setText(nickName);
            ((TextView) giftWrapper.findViewById(R.id.txtGiftSummary)).setText(
                    giftWrapper.getContext().getString(R.string.live_gift_received_content, data.text));
            LiveImgUtilsKt.bindLiveGift((SimpleDraweeView) giftWrapper.findViewById(R.id.imgGiftDisplay), data.url);

            // cancel() also fires onAnimationEnd, which sets the container GONE, so the check
            // below replays the slide-in.
            if (giftDisplayHideAnim != null) {
                giftDisplayHideAnim.cancel();
            }
            if (giftDisplayContainer.getVisibility() != View.VISIBLE) {
                if (giftDisplayShowAnim == null) {
                    // Example: a 1080 px wide screen slides the banner from -1080 px to 0 over 500
                    // ms.
                    int screenWidth = giftDisplayContainer.getContext().getResources().getDisplayMetrics().widthPixels;
                    giftDisplayShowAnim = ObjectAnimator.ofFloat(giftDisplayContainer, "translationX", -screenWidth, 0);
                    giftDisplayShowAnim.setDuration(500);
                }
                giftDisplayContainer.setVisibility(View.VISIBLE);
                giftDisplayShowAnim.start();
            }
            uiHandler.sendSingleMessage(MSG_DISMISS_GIFT, DELAY_DISMISS_GIFT_VIEW);
        }
    }

    /**
     * Run by the handler; slides the banner one screen width to the left over 1000 ms, then the
     * listener sets it GONE.
     */
    private void dismissGiftView() {
        if (giftDisplayHideAnim == null) {
            int screenWidth = giftDisplayContainer.getContext().getResources().getDisplayMetrics().widthPixels;
            giftDisplayHideAnim = ObjectAnimator.ofFloat(giftDisplayContainer, "translationX", 0, -screenWidth);
            giftDisplayHideAnim.setDuration(1000);
            giftDisplayHideAnim.addListener(new ViewVisibleChangeAnimListener(giftDisplayContainer, false));
        }
        giftDisplayHideAnim.start();
    }

    protected void onLikeReceived(long num) {
        totalLikeCount += num;
        updateLikeCount();
    }

    private void initBtnActions() {
        likeBtn.setOnClickListener(v -> {
            onLikeBtnClick();
        });
    }

    /**
     * Sends one like through the channel; the displayed count changes only when dig or statistics
     * messages come in.
     */
    private void onLikeBtnClick() {
        messageChannel.sendMessage(new LiveDigMessage(1L));
    }

    /**
     * Below 10000 the raw count is shown; above, it is shown in units of 10000 with a "w" suffix:
     * 12345 gives "1.23w", 123456 gives "12.3w", 1234567 gives "123w".
     */
    private void updateLikeCount() {
        if (totalLikeCount >= 10000) {
            float num = 1.0f * totalLikeCount / 10000;
            // Decimals shrink as the value grows; 99999 gives 9.9999, which "%.2f" rounds to
            // "10.00w".
            if (num >= 100) {
                likeCount.setText(String.format(Locale.ENGLISH, "%.0fw", num));
            } else if (num < 10) {
                likeCount.setText(String.format(Locale.ENGLISH, "%.2fw", num));
            } else {
                likeCount.setText(String.format(Locale.ENGLISH, "%.1fw", num));
            }
        } else {
            likeCount.setText(String.valueOf(totalLikeCount));
        }
    }

    protected void onLiveStart() {

    }

    protected void onLiveEnd() {

    }

    /**
     * Builds the scroll gesture first, then registers the callback that hides or restores the
     * overlay.
     */
    public void bindScrollCleanAction(IScrollCleanView scrollCleanView) {
        if (scrollCleanView == null) {
            Logger.warn("LiveBiz", TAG, "bindScrollCleanAction failed, scrollCleanView is null");
            return;
        }
        scrollCleanView.buildScrollAction();
        scrollCleanView.setClearActionCallBack(new CleanActionCallBackImpl());
    }

    public void unbindScrollCleanAction(IScrollCleanView scrollCleanView) {
        if (scrollCleanView == null) {
            return;
        }
        scrollCleanView.setClearActionCallBack(null);
    }

    private class CleanActionCallBackImpl implements IClearActionCallBack {
        @Override
        public void onClearEnd() {
            // Set first so any join or gift arriving during the hide is ignored.
            isActionViewClosed = true;
            // Delay 0 still goes through the handler queue and replaces any pending delayed
            // dismissal, so both views start hiding right away.
            uiHandler.sendSingleMessage(MSG_DISMISS_GIFT, 0);
            uiHandler.sendSingleMessage(MSG_DISMISS_USER_JOIN_TIPS, 0);
            if (titleBar != null) {
                titleBar.showAudienceNum(false);
            }
            Context context = Platform.getContext();
            if (messageListView != null) {
                messageListView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.live_view_hide_left_out));
            }
            if (actionLayout != null) {
                actionLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.live_view_hide_bottom_out));
            }
            if (likeLayout != null) {
                likeLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.live_view_hide_right_out));
            }
            if (periscopeLayout != null) {
                periscopeLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.live_view_hide_right_out));
            }

        }

        @Override
        public void onRecovery() {
            // Cleared without re-showing the gift banner or join tip; they appear again only on
            // the next gift or join.
            isActionViewClosed = false;
            if (titleBar != null) {
                titleBar.showAudienceNum(true);
            }

            Context context = Platform.getContext();
            if (messageListView != null) {
                messageListView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.live_view_show_left_in));
            }
            if (actionLayout != null) {
                actionLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.live_view_show_bottom_in));
            }
            if (likeLayout != null) {
                likeLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.live_view_show_right_in));
            }

            if (periscopeLayout != null) {
                periscopeLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.live_view_show_right_in));
            }
        }
    }

    @Override
    public void onMessage(BaseLiveInterMessage message) {
        if (message instanceof LiveGiftMessage) {
            LiveGiftMessage giftMessage = (LiveGiftMessage) message;
            // An unknown gift id triggers a resync and this message is dropped, not retried.
            GiftData data = LiveGiftManager.getGiftData(liveDetailData.getLiveUUID(), giftMessage.giftId);
            if (data == null) {
                LiveGiftManager.checkAndSyncGift(liveDetailData.getLiveUUID());
                return;
            }
            onGiftReceive(data, giftMessage.nickName);
        } else if (message instanceof LiveDigMessage) {
            LiveDigMessage lm = (LiveDigMessage) message;
            // The message's totalCount is added to the running total, not assigned to it.
            onLikeReceived(lm.totalCount);
        } else if (message instanceof LiveStatusMessage) {
            LiveStatusMessage sm = (LiveStatusMessage) message;
            handleLiveStatusMsg(sm);
            // Every status message is handled, but only join messages also appear in the chat
            // list.
            if (sm.isJoinMsg()) {
                addMsgToMsgList(message);
            }
        } else if (message instanceof LiveStaticsMessage) {
            LiveStaticsMessage msg = (LiveStaticsMessage) message;
            titleBar.updateAudienceNum(String.valueOf(msg.visitNum));
            // Statistics can only raise the count: with 120 counted locally and digNum 100, the
            // display stays at 120.
            if (msg.digNum > totalLikeCount) {
                totalLikeCount = msg.digNum;
            }
            updateLikeCount();
        } else if (message instanceof LiveShareMessage) {
            addMsgToMsgList(message);
        }
    }

    private void addMsgToMsgList(BaseLiveInterMessage message) {
        if (messageListAdapter == null || message == null) {
            return;
        }
        messageListAdapter.addMessage(message);
        // Scrolls to the last item so the newest message stays in view.
        messageListView.scrollToPosition(messageListAdapter.getItemCount() - 1);
    }

    private void handleLiveStatusMsg(LiveStatusMessage sm) {
        if (sm == null) {
            return;
        }
        // Leave actions and any other action values cause no change.
        if (sm.roleAction == LiveStatusMessage.RoleAction.Status_Start_Live) {
            onLiveStart();
        } else if (sm.roleAction == LiveStatusMessage.RoleAction.Status_End_Live) {
            onLiveEnd();
        } else if (sm.roleAction == LiveStatusMessage.RoleAction.Status_Join_Live) {
            onUserJoined(sm.nickName);
        } else if (sm.roleAction == LiveStatusMessage.RoleAction.Status_Leave_Live) {
        }
    }

    static class LiveMsgHandler extends WeakReferenceHandler<BaseInteractiveController> {

        public LiveMsgHandler(BaseInteractiveController object) {
            super(object);
        }

        /**
         * Removes any queued message with the same id first, so at most one is pending per id and
         * each call moves the deadline.
         */
        public void sendSingleMessage(int msgId, long delay) {
            if (hasMessages(msgId)) {
                removeMessages(msgId);
            }
            sendEmptyMessageDelayed(msgId, delay);
        }

        /**
         * Same single-pending rule as above, keyed by msg.what.
         */
        public void sendSingleMessage(Message msg, long delay) {
            if (hasMessages(msg.what)) {
                removeMessages(msg.what);
            }
            sendMessageDelayed(msg, delay);
        }

        @Override
        protected void handleMessage(Message msg, BaseInteractiveController object) {
            switch (msg.what) {
                case MSG_DISMISS_USER_JOIN_TIPS:
                    object.handleUserJoinDismiss();
                    break;
                case MSG_DISMISS_GIFT:
                    object.dismissGiftView();
                    break;
            }
        }
    }

    private void initGiftContainer(Context context) {
    }

    /**
     * Sets the view's final visibility when an animation ends; the view is held weakly because
     * this listener stays attached to reused animators.
     */
    static class ViewVisibleChangeAnimListener implements Animator.AnimatorListener {

        private WeakReference<View> animView;
        private boolean changeToVisible;

        public ViewVisibleChangeAnimListener(View animView, boolean visible) {
            this.animView = new WeakReference<>(animView);
            changeToVisible = visible;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            View view = animView.get();
            if (view == null) {
                return;
            }
            view.setVisibility(changeToVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
