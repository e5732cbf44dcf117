/*
 * Shows a bottom sheet with a meeting's subject, code, time and optional password, and lets the
 * user share the invitation by SMS, by mail or through the clipboard. create stores the
 * CalendarItem in the fragment arguments, and onCreateView reads it back before initViews fills
 * the views and registers this fragment as the click listener for every button. The constructor
 * sizes the sheet from the display orientation. It also sets isScrollWork, which the scroll view's
 * touch listener reads to decide whether the parent may intercept touches. Share and copy actions
 * record a tracking event, and the successful ones close the sheet.
 */
package com.alibaba.meeting.detail.activity.plugins;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.meeting.R;
import com.alibaba.meeting.calendar.CalendarItem;
import com.alibaba.meeting.detail.activity.skeleton.AMUIFixedHeightBottomSheetFragment;
import com.alibaba.meeting.list.core.CalendarFormat;
import com.alibaba.meeting.utils.WindowUtilsKt;
import com.obravex.baseutil.Platform;
import com.obravex.baseutil.utils.ClipboardUtils;
import com.obravex.common.track.Tracker;
import com.obravex.uikit.util.DialogHelper;
import com.obravex.uikit.util.ToastUtils;
import com.obravex.uikit.util.UIHelper;
import com.obravex.utils.DimensionHelper;

public class MeetingInviteFragment extends AMUIFixedHeightBottomSheetFragment implements View.OnClickListener {

    /**
     * The argument key under which create stores the meeting and onCreateView reads it back.
     */
    private static final String EXTRA_MEETING_DETAIL = "details";

    private CalendarItem meetingDetail;

    /**
     * Builds the sheet with its meeting in the arguments. onCreateView expects this key to be
     * present.
     */
    public static MeetingInviteFragment create(CalendarItem item) {
        MeetingInviteFragment fragment = new MeetingInviteFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MEETING_DETAIL, item);
        fragment.setArguments(args);
        return fragment;
    }

    public MeetingInviteFragment() {
        super();

        // Uses the context from Platform because the fragment has no context of its own while it
        // is being constructed.
        Context context = Platform.getContext();
        int lowLimit = DimensionHelper.getSystemBarHeight(context);
        // The height cap is the system bar height plus 403dp.
        int maxHeight = lowLimit + UIHelper.dp2px(context, 403);
        int orientation = WindowUtilsKt.getWindowDisplayOrientation();
        // An orientation of 0 or 360 counts as portrait, so the cap applies unchanged and
        // isScrollWork stays false. Example in landscape: heightPixels 1080, a 72px bar and 403dp
        // = 1108px give a cap of 1180. Then 1080 × 4/5 + 72 = 936 is smaller, so mMaxHeight
        // becomes 936 and isScrollWork becomes true.
        if (orientation == 0 || orientation == 360 /*只校验竖屏*/) {
            mMaxHeight = maxHeight;
        } else {
            //增加屏幕高度最大值限制
            mMaxHeight = Math.min((int)(context.getResources().getDisplayMetrics().heightPixels * 4.0F / 5.0F + lowLimit), maxHeight);
            //最大高度在屏幕比例下仍大于等于包裹内容的高度，内容应该已经全部展开
            isScrollWork = mMaxHeight != maxHeight;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_meeting_invite_fragment, container, false);
        // The detail comes from the arguments create() set, which a recreated sheet gets back.
        meetingDetail = (CalendarItem) getArguments().getSerializable(EXTRA_MEETING_DETAIL);
        initViews(view);
        return view;
    }

    @Override
    public int getSheetTheme() {
        // getSheetTheme and getTheme return the same style, so the dialog and the sheet share one
        // theme.
        return R.style.AliMeeting_BottomSheet_Invite;
    }

    @Override
    public int getTheme() {
        return R.style.AliMeeting_BottomSheet_Invite;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        TextView txtMeetingSubject = view.findViewById(R.id.txtMeetingSubject);
        TextView txtMeetingCode = view.findViewById(R.id.txtMeetingCode);
        TextView txtMeetingTime = view.findViewById(R.id.txtMeetingTime);
        TextView txtMeetingPassword = view.findViewById(R.id.txtMeetingPassword);
        View layoutMeetingInfo = view.findViewById(R.id.layoutMeetingInfo);

        txtMeetingSubject.setText(meetingDetail.subject);
        // Reads meetingInfo.meetingCode, so the item has to carry a non-null meetingInfo.
        txtMeetingCode.setText(Html.fromHtml(getString(R.string.meeting_share_meeting_info_code,  meetingDetail.meetingInfo.meetingCode)));
        txtMeetingTime.setText(CalendarFormat.formatDetailTime(meetingDetail.beginDate, meetingDetail.endDate));
        // Without a password the row is hidden and the info block shrinks from 135dp to 115dp,
        // giving up the 20dp the password line takes.
        if (TextUtils.isEmpty(meetingDetail.password)) {
            txtMeetingPassword.setVisibility(View.GONE);
            layoutMeetingInfo.getLayoutParams().height = UIHelper.dp2px(view.getContext(), 115);
        } else {
            txtMeetingPassword.setText(Html.fromHtml(getString(R.string.meeting_share_meeting_info_password, meetingDetail.password)));
            txtMeetingPassword.setVisibility(View.VISIBLE);
            layoutMeetingInfo.getLayoutParams().height = UIHelper.dp2px(view.getContext(), 135);
        }

        view.findViewById(R.id.btnSendMessage).setOnClickListener(this);
        view.findViewById(R.id.btnSendMail).setOnClickListener(this);
        view.findViewById(R.id.btnCopyCode).setOnClickListener(this);
        view.findViewById(R.id.btnCopyLink).setOnClickListener(this);
        view.findViewById(R.id.btnCopyInvite).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        // Kept in a field so the touch listener can reach it.
        scrollView = view.findViewById(R.id.scrollContent);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //内容需要滚动时，阻止父布局拦截触摸事件
                scrollView.requestDisallowInterceptTouchEvent(isScrollWork);
                // Returning false leaves scrolling to the scroll view itself. The listener only
                // decides whether the parent may intercept.
                return false;
            }
        });
    }

    public void safeShow(FragmentActivity activity, String tag) {
        DialogHelper.showDialogFragment(activity, this, tag);
    }

    private ScrollView scrollView;
    private boolean isScrollWork;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Context context = view.getContext();

        if (id == R.id.btnSendMessage) {
            try {
                // The empty smsto: address opens a messaging app with no recipient, and the text
                // goes in the "sms_body" extra.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                intent.putExtra("sms_body", meetingDetail.shareMessageDefault);
                // When no app can handle the intent, an error toast shows and the sheet stays
                // open. The tracking event is still recorded in that case, but not when an
                // exception is thrown.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    startActivity(intent);
                    dismissAllowingStateLoss();
                } else {
                    ToastUtils.showShortToast(view.getContext(), R.string.error_system);
                }
                Tracker.trackPageEvent("Page_Meeting_Invite", "inMeeting_inviteMessage");
            } catch (Exception e) {
                ToastUtils.showShortToast(view.getContext(), R.string.error_system);
            }

        } else if (id == R.id.btnSendMail) {
            try {
                // Mail follows the same steps with the text in EXTRA_TEXT. Both failure paths show
                // meeting_mail_may_not_installed.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_TEXT, meetingDetail.shareMessageDefault);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    startActivity(intent);
                    dismissAllowingStateLoss();
                } else {
                    ToastUtils.showShortToast(view.getContext(), R.string.meeting_mail_may_not_installed);
                }
                Tracker.trackPageEvent("Page_Meeting_Invite", "inMeeting_inviteEmail");
            } catch (Exception e) {
                ToastUtils.showShortToast(view.getContext(), R.string.meeting_mail_may_not_installed);
            }

        } else if (id == R.id.btnCopyCode) {
            // Each copy action copies its text, shows a toast, closes the sheet with
            // dismissAllowingStateLoss and records its own tracking event.
            ClipboardUtils.copyText(view.getContext(), meetingDetail.meetingInfo.meetingCode);
            ToastUtils.showShortToast(view.getContext(), R.string.meeting_schedule_tips_code_copyed);
            dismissAllowingStateLoss();
            Tracker.trackPageEvent("Page_Meeting_Invite", "inMeeting_inviteMeetingId");

        } else if (id == R.id.btnCopyLink) {
            ClipboardUtils.copyText(view.getContext(), meetingDetail.shareLink);
            ToastUtils.showShortToast(view.getContext(), R.string.meeting_schedule_tips_link_copyed);
            dismissAllowingStateLoss();
            Tracker.trackPageEvent("Page_Meeting_Invite", "inMeeting_inviteLink");

        } else if (id == R.id.btnCopyInvite) {
            ClipboardUtils.copyText(view.getContext(), meetingDetail.shareMessageDefault);
            ToastUtils.showShortToast(view.getContext(), R.string.meeting_schedule_tips_message_copyed);
            dismissAllowingStateLoss();
            Tracker.trackPageEvent("Page_Meeting_Invite", "inMeeting_inviteInfo");

        } else if (id == R.id.btnCancel) {
            // Cancel closes with dismiss and records no event.
            dismiss();

        }
    }

}
