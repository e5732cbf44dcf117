/*
 * Drives one small video tile: a container with name text, signal, voice, avatar, status and
 * beauty views, plus a texture render view that is created lazily. setClient chooses between live
 * video and avatar, attaches the render view to the client held weakly, and refreshes every
 * overlay from the client's state. release detaches and destroys the render view, so the next
 * setClient builds a new one. The size methods resize the container and overlays, and the
 * first-frame callback hides the avatar.
 */
package com.alibaba.meeting.detail.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.meeting.R;
import com.alibaba.meeting.detail.utils.MeetingUtils;
import com.obravex.baseutil.Platform;
import com.obravex.baseutil.utils.SchedulerUtils;
import com.obravex.meeting.api.AMSDKNetworkStatus;
import com.obravex.meeting.api.member.AMSDKClientType;
import com.obravex.meeting.api.member.AMSDKMeetingClient;
import com.obravex.meeting.api.render.AMSDKEglBase;
import com.obravex.meeting.api.render.AMSDKRendererEvents;
import com.obravex.meeting.api.render.AMSDKScalingType;
import com.obravex.meeting.api.render.AMSDKTextureRenderView;
import com.obravex.utils.AvatarUtilsKt;
import com.obravex.utils.DimensionHelper;

import java.lang.ref.WeakReference;

/**
 * Description:负责一路small video的渲染
 */

public class MeetingVideoRenderController implements AMSDKRendererEvents {

    private static final String TAG = "MeetingVideoRenderController";

    private AMSDKTextureRenderView mVideoRender;

    private ViewGroup mViewContainer;
    private TextView mUserNameTxt;
    private ImageView mSignalIndicator;
    private ImageView mVoiceIndicator;
    private ImageView mUserAvatar;
    private TextView mIsRingState;

    private ImageView mBeautyIndicator;

    /**
     * Held weakly, so get() returns null once the client has been collected; each reader checks
     * for that.
     */
    private WeakReference<AMSDKMeetingClient> mMeetingClient;

    private AMSDKEglBase mEglBase;

    /**
     * The fraction of the tile's width and of its height given to the avatar in updateViewSize.
     */
    public static float AVATAR_PRESENT = 0.33f; // Avatar占据的比例

    /**
     * Margin per pixel of tile width for the name and signal overlays: about 16 pixels on a
     * 248-pixel tile.
     */
    private float marginRatio = 16f/ 248f;  // 留出来的部分边界

    /**
     * Expects itemView to be a ViewGroup holding the named children. With a null itemView, every
     * view and the EGL base stay null.
     */
    public MeetingVideoRenderController(View itemView, AMSDKEglBase eglBase) {
        mViewContainer = (ViewGroup)itemView;
        if(itemView != null) {
            mUserNameTxt = (TextView) itemView.findViewById(R.id.user_name);
            mSignalIndicator = (ImageView) itemView.findViewById(R.id.signal_indicator);
            mVoiceIndicator = (ImageView) itemView.findViewById(R.id.voice_indicator);
            mUserAvatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            mIsRingState = (TextView) itemView.findViewById(R.id.is_ring_state);
            mBeautyIndicator = (ImageView) itemView.findViewById(R.id.beauty_indicator);
            mEglBase = eglBase;
        }
    }

    public void setClient(Context context ,AMSDKMeetingClient client) {
        // A null client or context leaves the tile as it was.
        if(client == null || context == null)
            return;
        // Video is used only when video is on, the stream is ready and a small stream exists.
        // Otherwise the render view is hidden but kept, and the avatar is loaded from the client's
        // name.
        if(client.isVideoOn() && client.isStreamReady() && MeetingUtils.hasSmallVideo(client)) {
            initRenderView(context);
            if(mVideoRender != null)
                mVideoRender.setVisibility(View.VISIBLE);
            if(mMeetingClient != null && mMeetingClient.get() != null) {
                // When the tile moves to a different participant, the render view is detached from
                // the previous client before the reference is replaced. For the same uuid, the
                // reference is kept.
                if(!mMeetingClient.get().getUuid().equals(client.getUuid())) {
                    mMeetingClient.get().removeRenderView(mVideoRender);
                    mMeetingClient = new WeakReference<>(client);
                }
            } else {
                mMeetingClient = new WeakReference<>(client);
            }
            client.addRenderView(mVideoRender);
            mUserAvatar.setVisibility(View.GONE);
        } else {
            if(mVideoRender != null) {
                mVideoRender.setVisibility(View.GONE);
            }
            AvatarUtilsKt.loadAvatar(mUserAvatar, MeetingUtils.getClientName(client));
            mUserAvatar.setVisibility(View.VISIBLE);
        }

        if(client.isPublisher()) {
            mUserNameTxt.setVisibility(View.VISIBLE);
            mUserNameTxt.setText(Platform.getContext().getResources().getString(R.string.conference_self));
        } else {
            mUserNameTxt.setVisibility(View.VISIBLE);
            mUserNameTxt.setText(MeetingUtils.getClientName(client));
        }
        // A zero drawable means the client is offline, which hides the indicator.
        final int signalDrawable = getSignalDrawable(client);
        if (signalDrawable != 0) {
            mSignalIndicator.setVisibility(View.VISIBLE);
            mSignalIndicator.setImageDrawable(context.getResources().getDrawable(signalDrawable));
        } else {
            mSignalIndicator.setVisibility(View.GONE);
        }

        // 本地视频不显示网络状态
        if(client.isPublisher())
            mSignalIndicator.setVisibility(View.GONE);

        showBeautifyIndicator(context, client);
        // 显示响铃状态等
        // 话筒显示状态,只有在非响铃状态下才会显示
        if(client.isRinging()) {
            // While ringing, the mic icon gives way to the ringing label in the status text.
            mVoiceIndicator.setVisibility(View.GONE);
            mIsRingState.setText(R.string.conference_is_ring);
            mIsRingState.setVisibility(View.VISIBLE);
        } else {
            // 显示电平情况, 只有在非静音情况下显示电平
            if(client.isTalking() && client.isAudioOn()) {
                // Talking with audio on shows an animated level meter. It is started here because
                // an AnimationDrawable does not play until start() is called.
                AnimationDrawable d = (AnimationDrawable) (context.getResources().getDrawable(R.drawable.conference_video_talking_anim2));
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mVoiceIndicator.setBackground(d);
                } else {
                    mVoiceIndicator.setBackgroundDrawable(d);
                }
                if(d != null && !d.isRunning()) {
                    d.start();
                }
            } else {
                // mute状态下显示mute图标
                int id = R.drawable.ic_conf_new_grid_voice_mute;
                if(client.isAudioOn()) {
                    id = R.drawable.ic_conf_new_grid_voice_enable;
                }
                // Shows the enabled-mic icon when audio is on but the client is silent, and the
                // muted icon otherwise.
                mVoiceIndicator.setBackgroundResource(id);
            }
            mVoiceIndicator.setVisibility(View.VISIBLE);
            mIsRingState.setVisibility(View.GONE);
        }
        // 屏幕分享状态, 只显示屏幕分享字样, 视频通道只显示视频
        if(client.getClientType() == AMSDKClientType.TYPE_MCU) {
            // Runs after the choices above and overrides them for MCU streams. INVISIBLE keeps the
            // overlays' layout space.
            mUserNameTxt.setVisibility(View.INVISIBLE);
            mSignalIndicator.setVisibility(View.INVISIBLE);
            mVoiceIndicator.setVisibility(View.INVISIBLE);
        } else if(client.getClientType() == AMSDKClientType.TYPE_SCREEN_SHARE) {
            // A screen share swaps the voice icon for the sharing label in the status text.
            mVoiceIndicator.setVisibility(View.GONE);
            mIsRingState.setText(R.string.conference_is_sharing);
            mIsRingState.setVisibility(View.VISIBLE);
        }
    }

    private void initRenderView(Context context) {
        // Builds a render view on first use or after the old one was released. It is inserted at
        // index 0 so it is drawn beneath the overlay views.
        if(mVideoRender == null || mVideoRender.isReleased()) {
            mVideoRender = new AMSDKTextureRenderView(context);
            mVideoRender.init(mEglBase, this);
            mVideoRender.setMirror(false);
            mVideoRender.setScalingType(AMSDKScalingType.SCALE_ASPECT_FILL, AMSDKScalingType.SCALE_ASPECT_BALANCED);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mViewContainer.addView(mVideoRender, 0, lp);
        }
    }

    /**
     * Returns 0 for a null or offline client. A weak or disconnected network gives "very bad"
     * whatever the quality grade. Otherwise grades five and four give "great", three "good", two
     * "bad", and anything else "very bad".
     */
    public static int getSignalDrawable(AMSDKMeetingClient user) {
        if (user == null) {
            return 0;
        }
        if (!user.isOnline()) {
            return 0;
        }
        AMSDKNetworkStatus status = user.getNetworkStatus();
        if (status == AMSDKNetworkStatus.WEAK || status == AMSDKNetworkStatus.DISCONNECT) {
            return R.drawable.ic_conf_new_signal_very_bad;
        }
        switch (user.getNetworkQuality()) {
            case GRADE_FIVE:
            case GRADE_FOUR:
                return R.drawable.ic_conf_new_signal_great;
            case GRADE_THREE:
                return R.drawable.ic_conf_new_signal_good;
            case GRADE_TWO:
                return R.drawable.ic_conf_new_signal_bad;
            default:
                return R.drawable.ic_conf_new_signal_very_bad;

        }
    }

    /**
     * Does nothing without a render view. Otherwise it detaches the view from the client, removes
     * it from the container, releases it and clears the overlays, leaving mVideoRender null so
     * setClient rebuilds it.
     */
    public void release() {
        if (mVideoRender != null) {
            if (mMeetingClient != null && mMeetingClient.get() != null) {
                mMeetingClient.get().removeRenderView(mVideoRender);
            }
            mViewContainer.removeView(mVideoRender);
            mVideoRender.release();
            mVideoRender = null;

            mUserAvatar.setVisibility(View.GONE);
            mUserNameTxt.setText("");
            mSignalIndicator.setVisibility(View.GONE);
            mVoiceIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * 更新所有View 的大小
     * @param view_w 宽度
     * @param view_h 高度
     */
    public void updateViewSize(int view_w, int view_h){
        // For example, a 496-pixel-wide tile gets about 32 pixels of top and side margin on the
        // name and signal overlays; the cast truncates.
        int margin = (int)(view_w * marginRatio);
        ViewGroup.LayoutParams container = mViewContainer.getLayoutParams();
        container.width = view_w;
        container.height = view_h;
        mViewContainer.setLayoutParams(container);

        FrameLayout.LayoutParams userName_lp =  (FrameLayout.LayoutParams)mUserNameTxt.getLayoutParams();
        userName_lp.topMargin = margin;
        userName_lp.leftMargin = margin;
        mUserNameTxt.setLayoutParams(userName_lp);

        FrameLayout.LayoutParams signal_lp =  (FrameLayout.LayoutParams)mSignalIndicator.getLayoutParams();
        signal_lp.topMargin = margin;
        signal_lp.rightMargin = margin;
        mSignalIndicator.setLayoutParams(signal_lp);

        FrameLayout.LayoutParams user_avator_lp = (FrameLayout.LayoutParams)mUserAvatar.getLayoutParams();
        // The avatar takes a third of each dimension, so a 300x200 tile gives a 99x66 avatar that
        // follows the tile's shape.
        user_avator_lp.width = (int)(view_w * AVATAR_PRESENT);
        user_avator_lp.height = (int)(view_h * AVATAR_PRESENT);    //是否需要分开

        mUserAvatar.setLayoutParams(user_avator_lp);
    }

    /**
     * 铺满屏幕
     */
    public void updateViewFullScreen() {
        // Fills the parent and fixes the avatar at 80dp square. Margins set by updateViewSize are
        // left unchanged.
        ViewGroup.LayoutParams container = mViewContainer.getLayoutParams();
        container.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mViewContainer.setLayoutParams(container);

        FrameLayout.LayoutParams user_avator_lp = (FrameLayout.LayoutParams)mUserAvatar.getLayoutParams();
        user_avator_lp.width = DimensionHelper.dpToPx(80.0f);
        user_avator_lp.height = DimensionHelper.dpToPx(80.0f);
        mUserAvatar.setLayoutParams(user_avator_lp);
    }

    @Override
    public void onFirstFrameRendered() {
        // Posted to the main thread because views must be changed there. The avatar is hidden only
        // if the client still exists, its stream is ready and its video is on.
        SchedulerUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mMeetingClient.get() != null) {
                    if (mMeetingClient.get().isStreamReady() && mMeetingClient.get().isVideoOn()) {
                        mUserAvatar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
    }

    public void hideTopLayer() {
        mUserNameTxt.setVisibility(View.GONE);
        mSignalIndicator.setVisibility(View.GONE);
        mVoiceIndicator.setVisibility(View.GONE);
    }

    /**
     * The signal icon returns only for a non-publisher with a non-zero signal drawable, or when no
     * client is held. The name and voice icon are always shown.
     */
    public void showTopLayer() {
        mUserNameTxt.setVisibility(View.VISIBLE);
        AMSDKMeetingClient client = mMeetingClient != null ? mMeetingClient.get() : null;
        if (client == null || (!client.isPublisher() && getSignalDrawable(client) != 0)) {
            mSignalIndicator.setVisibility(View.VISIBLE);
        }
        mVoiceIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the beauty icon on every refresh; neither argument is read.
     */
    private void showBeautifyIndicator(Context context, AMSDKMeetingClient client) {
        mBeautyIndicator.setVisibility(View.GONE);
    }
}
