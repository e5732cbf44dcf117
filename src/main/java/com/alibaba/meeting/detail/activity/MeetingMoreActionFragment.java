/*
 * Builds a bottom-sheet menu of in-meeting actions: mute all, call absent members, save-flow mode,
 * beauty mode and cancel. The constructor sizes the sheet from the role, call and voice flags and
 * the screen orientation. onCreateView then inflates the layout, and initViews shows or hides rows
 * from the same flags. It also asks the current meeting manager which rows to enable, and wires
 * each action row to forward to the click listener and close the sheet. setSaveFlowMode must run
 * before the view is created, because its flag is read only while the views are built.
 */
package com.alibaba.meeting.detail.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.meeting.R;
import com.alibaba.meeting.detail.activity.skeleton.AMUIFixedHeightBottomSheetFragment;
import com.alibaba.meeting.detail.manager.AlilangMeetingManager;
import com.alibaba.meeting.utils.WindowUtilsKt;
import com.obravex.baseutil.Platform;
import com.obravex.common.track.Tracker;
import com.obravex.meeting.api.AMSDKMeetingManager;
import com.obravex.meeting.api.member.AMSDKClientType;
import com.obravex.meeting.api.member.AMSDKMeetingClient;
import com.obravex.uikit.util.DialogHelper;
import com.obravex.uikit.util.UIHelper;
import com.obravex.utils.DimensionHelper;

import java.util.List;

@SuppressLint("ValidFragment")
public class MeetingMoreActionFragment extends AMUIFixedHeightBottomSheetFragment {

    private View mMuteAll;
    private View mCallAllNotInMem;
    private View mCancelBtn;
    private View mOpenSaveflow;

    private TextView mBeautyBtn;

    /**
     * Chooses between the "close" and "open" save-flow texts in initViews; changing it after the
     * view exists has no visible effect.
     */
    private boolean mIsSaveFlowModeOpen;

    /**
     * True only in landscape when the capped height is smaller than the content needs; touches on
     * the scroll view then ask ancestors not to intercept, so the list can scroll.
     */
    private boolean isScrollWork;
    private ScrollView scrollView;
    private IMeetingControlClickListener mClickListener;

    private boolean mIsMaster;
    private boolean mIsVoiceMeeting = false;
    private boolean mCanCallMember = true;

    /**
     * Computes mMaxHeight in pixels before any view exists, from a base of 250 dp adjusted per
     * flag.
     */
    @SuppressLint("ValidFragment")
    public MeetingMoreActionFragment(boolean isMaster, boolean mCanCallMember, boolean isVoiceMeeting) {
        this.mIsMaster = isMaster;
        this.mCanCallMember = mCanCallMember;
        this.mIsVoiceMeeting = isVoiceMeeting;

        Context context = Platform.getContext();

        // Example: a host with calling allowed in a video meeting needs 250 + 49 = 299 dp; a
        // non-host in a voice meeting without calling needs 250 - 60 - 129 = 61 dp.
        int originHeight = 250;
        if (isMaster) {
            originHeight += 49;
        }
        // Without calling, initViews hides the call-all row and its separator, so that height is
        // removed.
        if (!mCanCallMember) {
            originHeight -= 60;
        }

        // In voice meetings initViews hides the beauty row, its separator and the save-flow row.
        if (isVoiceMeeting) {
            originHeight -= 49 + 80;
        }

        int statusBarHeight = DimensionHelper.getStatusBarHeight(context);
        // The status bar height is already in pixels; only the dp total is converted before
        // adding.
        int needHeight = statusBarHeight + UIHelper.dip2px(context, originHeight);

        isScrollWork = false;

        int oritation = WindowUtilsKt.getWindowDisplayOrientation();
        if (oritation == 0 || oritation == 360) {
            // 竖屏
            mMaxHeight = needHeight;
        } else {
            // 横屏
            int maxHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 4 / 5f  + statusBarHeight);
            // Landscape caps the height at four fifths of the screen height plus the status bar.
            // With heightPixels 1080 and status bar 60 the cap is 924, so a need of 1000 gives 924
            // and enables scrolling.
            mMaxHeight = Math.min(maxHeight, needHeight);
            isScrollWork = mMaxHeight != needHeight;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.layout_meeting_more_action_fragment,
                container, false);
        // initViews reads the role, call, voice and save-flow flags, so they must be set before
        // this runs.
        initViews(contentView);
        return contentView;
    }

    public void setSaveFlowMode(boolean isOpen) {
        this.mIsSaveFlowModeOpen = isOpen;
    }

    public void setClickListener(IMeetingControlClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    /**
     * Shows the sheet through DialogHelper under the given tag instead of calling show directly.
     */
    public void safeShow(FragmentActivity fragmentActivity, String tag) {
        DialogHelper.showDialogFragment(fragmentActivity, this, tag);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        mMuteAll = view.findViewById(R.id.mute_all);
        mCallAllNotInMem = view.findViewById(R.id.call_all_unin);
        mOpenSaveflow = view.findViewById(R.id.open_save_flow);
        mCancelBtn = view.findViewById(R.id.dialog_cancel);
        mBeautyBtn = view.findViewById(R.id.beautify_btn);

        TextView titleTip = view.findViewById(R.id.open_save_flow_txt);
        TextView contentTip = view.findViewById(R.id.open_save_flow_tip);
        if (mIsSaveFlowModeOpen) {
            titleTip.setText(Platform.getContext().getResources()
                    .getString(R.string.conference_more_save_flow_close));
            contentTip.setText(Platform.getContext().getResources()
                    .getString(R.string.conference_save_off_tip));
        } else {
            titleTip.setText(Platform.getContext().getResources()
                    .getString(R.string.conference_more_save_flow));
            contentTip.setText(Platform.getContext().getResources()
                    .getString(R.string.conference_more_save_flow_tip));
        }

        // A non-host gets neither the mute-all row nor its separator.
        if (mIsMaster) {
            mMuteAll.setVisibility(View.VISIBLE);
        } else {
            mMuteAll.setVisibility(View.GONE);
            View separate = view.findViewById(R.id.separateMuteAll);
            separate.setVisibility(View.GONE);
        }

        if (mCanCallMember) {
            mCallAllNotInMem.setVisibility(View.VISIBLE);
        } else {
            mCallAllNotInMem.setVisibility(View.GONE);
            View separate = view.findViewById(R.id.separateCallAllUnin);
            separate.setVisibility(View.GONE);
        }

        // Texts and enabled states are set from the live meeting state each time the view is
        // built; visibility for voice meetings is applied afterwards and overrides it.
        initBeautifyBtnTxt();
        checkClientsStatus();

        if (mIsVoiceMeeting) {
            mBeautyBtn.setVisibility(View.GONE);
            View separate = view.findViewById(R.id.separateBeautify);
            separate.setVisibility(View.GONE);
            mOpenSaveflow.setVisibility(View.GONE);
        } else {
            mOpenSaveflow.setVisibility(View.VISIBLE);
        }

        mMuteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action closes the sheet only when a listener is set; without one the tap
                // does nothing and the sheet stays open.
                if (mClickListener != null) {
                    mClickListener.onMuteAllClick();
                    dismiss();
                }
            }
        });

        mCallAllNotInMem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onCallAllMemberClick();
                    dismiss();
                }
            }
        });

        mOpenSaveflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onOpenSaveFlowClick();
                    dismiss();
                }
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel needs no listener: it records a tracking event and always dismisses.
                Tracker.trackPageEvent(getFragmentName(), "inMeeting_cancel");
                dismiss();
            }
        });

        mBeautyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onOpenBeautifyModeClick();
                    dismiss();
                }
            }
        });

        scrollView = view.findViewById(R.id.scrollContent);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the scroll view still handles the event itself; this only
                // changes whether ancestors may intercept it.
                scrollView.requestDisallowInterceptTouchEvent(isScrollWork);
                return false;
            }
        });
    }

    private void initBeautifyBtnTxt() {
        AMSDKMeetingManager meetingManager = AlilangMeetingManager.getInstance().getCurrentMeetingManager();
        // With no meeting or no local publisher the button keeps the text from the layout.
        if (meetingManager == null || meetingManager.getPublisherClient() == null) {
            return;
        }

        if (meetingManager.isBeautifierOpened()) {
            mBeautyBtn.setText(R.string.close_beauty_mode);
        } else {
            mBeautyBtn.setText(R.string.open_beauty_mode);
        }
    }

    private void checkClientsStatus() {
        AMSDKMeetingManager meetingManager = AlilangMeetingManager.getInstance().getCurrentMeetingManager();

        // With no current meeting, every row keeps the enabled state from the layout.
        if (meetingManager != null) {
            List<AMSDKMeetingClient> clients = meetingManager.getAllClients();
            boolean needDisableMuteAll = needDisableMuteAll(clients);
            boolean needDisableCallAll = needDisableCallAll(clients);
            boolean needDisableBeautiy = needDisableBeautifyBtn();

            mMuteAll.setEnabled(!needDisableMuteAll);
            mCallAllNotInMem.setEnabled(!needDisableCallAll);
            mBeautyBtn.setEnabled(!needDisableBeautiy);
        }
    }

    /**
     * The beauty button is disabled when there is no meeting, no publisher, the publisher's video
     * is off, or the beautifier is unavailable.
     */
    private boolean needDisableBeautifyBtn() {
        AMSDKMeetingManager meetingManager = AlilangMeetingManager.getInstance().getCurrentMeetingManager();

        if (meetingManager != null) {
            AMSDKMeetingClient publisherClient = meetingManager.getPublisherClient();
            if (null != publisherClient) {
                if (!publisherClient.isVideoOn()) {
                    return true;
                }

                return !meetingManager.isBeautifierAvailable();
            }
        }
        return true;
    }

    /**
     * Returns true, which disables mute-all, only when no other user or meeting-room client has
     * audio on. A null or empty list returns false. Example: [self with audio on, room with audio
     * off] returns true, because the publisher is skipped.
     */
    private boolean needDisableMuteAll(List<AMSDKMeetingClient> clientList) {
        if (null == clientList || clientList.size() == 0) {
            return false;
        }

        int i = 0;
        AMSDKMeetingClient client;
        while (i < clientList.size()) {
            client = clientList.get(i);
            // The local publisher is skipped, so muting targets only other participants.
            if (!client.isPublisher()) {
                AMSDKClientType clientType = client.getClientType();
                if (clientType == AMSDKClientType.TYPE_USER ||
                        clientType == AMSDKClientType.TYPE_MEETING_ROOM) {
                    if (client.isAudioOn()) {
                        return false;
                    }
                }
            }
            i++;
        }

        return true;
    }

    /**
     * Returns true, which disables call-all, unless some user or meeting-room client is both
     * offline and not ringing. Unlike mute-all, the publisher is not skipped. A null or empty list
     * returns false. Example: [user online, room offline and ringing] returns true.
     */
    private boolean needDisableCallAll(List<AMSDKMeetingClient> clientList) {
        if (null == clientList || clientList.size() == 0) {
            return false;
        }

        int i = 0;
        AMSDKMeetingClient client;
        while (i < clientList.size()) {
            client = clientList.get(i);
            AMSDKClientType clientType = client.getClientType();
            if (clientType == AMSDKClientType.TYPE_USER ||
                    clientType == AMSDKClientType.TYPE_MEETING_ROOM) {
                if (!client.isOnline() && !client.isRinging()) {
                    return false;
                }
            }
            i++;
        }

        return true;
    }
}
