/*
 * Modal dialog that offers leaving a meeting and, for the master, finishing it too. setData
 * decides the title, message and menu items, and must run before the view is created because
 * onCreateView builds the menu from mIsMaster. Menu clicks, and the dismiss that every close path
 * triggers, are forwarded to a LeaveMeetingListener. The dialog cannot be cancelled by back or
 * outside touch, so it closes only through its buttons.
 */
package com.alibaba.meeting.detail.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.meeting.R;
import com.obravex.baseutil.Platform;
import com.obravex.uikit.util.DialogHelper;
import com.obravex.uikit.util.UIHelper;
import com.obravex.uiskeleton.baseui.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class LeaveMeetingFragment extends BaseDialogFragment {

    private TextView mDialogTitle;
    private TextView mDialogMsg;
    private LinearLayout mBtnContainer;
    private View mCancelBtn;

    /**
     * Stored by setData alongside mIsMaster.
     */
    private int mMemberNum;
    /**
     * Selects the master variant: two menu items plus the leave-or-finish title and message.
     */
    private boolean mIsMaster;

    enum LeaveMenu {
        LEAVE_MEETING,
        FINISH_MEETING
    }

    public LeaveMeetingFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_leave_meeting_fragment, container, false);
        mDialogTitle = view.findViewById(R.id.title);
        mDialogMsg = view.findViewById(R.id.hint);
        mBtnContainer = view.findViewById(R.id.menu_container);
        mCancelBtn = view.findViewById(R.id.dialog_cancel);
        populateViewContent(inflater, container);
        // Disabling cancel and outside-touch dismissal leaves the cancel button and the leave item
        // as the only ways to close the dialog.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() also runs onDismiss, so cancelling still reports
                // onLeaveFragmentDismiss to the listener.
                dismiss();
            }
        });

        return view;
    }

    /**
     * Call before the dialog is shown; values set afterwards do not change an already built title,
     * message or menu.
     */
    public void setData(boolean isMaster, int memberNum) {
        mIsMaster = isMaster;
        mMemberNum = memberNum;
    }

    private LeaveMeetingListener mLeaveMeetingListener;

    public void setLeaveListener(LeaveMeetingListener leaveMeetingListener) {
        mLeaveMeetingListener = leaveMeetingListener;
    }

    /**
     * Fills the title and message, then appends one 48dp-high item per menu entry, each followed
     * by a 1dp separator line, including after the last item.
     */
    private void populateViewContent(LayoutInflater inflater, ViewGroup container) {

        String title = getDialogTitle();
        String desc = getDialogMsg();
        mDialogTitle.setText(title);
        mDialogMsg.setText(desc);

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UIHelper.dipToPx(getContext(), 1));
        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UIHelper.dipToPx(getContext(), 48));

        List<LeaveMenu> menus = getMenus();
        // make items of menu
        for (LeaveMenu menu : menus) {
            // Ordinal equality here is equivalent to comparing the enum constants directly.
            if (menu.ordinal() == LeaveMenu.LEAVE_MEETING.ordinal()) {
                TextView leaveTextView = (TextView) inflater.inflate(R.layout.view_meeting_menu_item,
                    container, false);
                leaveTextView.setTextColor(getContext().getResources().getColor(R.color.member_list_add));
                leaveTextView.setText(getContext().getResources().getString(R.string.leave_meeting_leave));
                leaveTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                View lineView = inflater.inflate(R.layout.line_seperator, container, false);
                mBtnContainer.addView(leaveTextView, menuParams);
                mBtnContainer.addView(lineView, lineParams);
                leaveTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener attached the click does nothing and the dialog stays
                        // open; with one, onLeaveMeetingClick runs first, then dismiss() triggers
                        // onLeaveFragmentDismiss.
                        if (mLeaveMeetingListener != null) {
                            mLeaveMeetingListener.onLeaveMeetingClick();
                            dismiss();
                        }
                    }
                });
            }

            if (menu.ordinal() == LeaveMenu.FINISH_MEETING.ordinal()) {
                TextView finishTextView = (TextView) inflater.inflate(R.layout.view_meeting_menu_item,
                        container, false);
                finishTextView.setTextColor(getContext().getResources().getColor(R.color.member_list_btm_opr));
                finishTextView.setText(getContext().getResources().getString(R.string.leave_meeting_finish));
                finishTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                View lineView = inflater.inflate(R.layout.line_seperator, container, false);
                mBtnContainer.addView(finishTextView, menuParams);
                mBtnContainer.addView(lineView, lineParams);
                finishTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the leave item, finishing does not dismiss the dialog here;
                        // closing it is left to the listener's side.
                        if (mLeaveMeetingListener != null) {
                            mLeaveMeetingListener.onFinishMeetingClick();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads strings through Platform.getContext() instead of the fragment's context. Example:
     * mIsMaster true yields the leave_meeting_title_leave_finish string.
     */
    private String getDialogTitle() {
        if (mIsMaster) {
            return Platform.getContext().getResources().getString(R.string.leave_meeting_title_leave_finish);
        } else {
            return Platform.getContext().getResources().getString(R.string.leave_meeting_title_leave);
        }
    }

    private String getDialogMsg() {
        if (mIsMaster) {
            return Platform.getContext().getResources().getString(R.string.leave_meeting_msg_leave_finish);
        } else {
            return Platform.getContext().getResources().getString(R.string.leave_meeting_msg_leave);
        }
    }

    /**
     * Master gets [LEAVE_MEETING, FINISH_MEETING] in that order; everyone else gets only
     * [LEAVE_MEETING].
     */
    private List<LeaveMenu> getMenus() {
        List<LeaveMenu> menus = new ArrayList<>();
        if (mIsMaster) {
            menus.add(LeaveMenu.LEAVE_MEETING);
            menus.add(LeaveMenu.FINISH_MEETING);
        } else {
            menus.add(LeaveMenu.LEAVE_MEETING);
        }
        return menus;
    }

    @Override
    public void safeShow(FragmentActivity fragmentActivity, String tag) {
        DialogHelper.showDialogFragment(fragmentActivity, this, tag);
    }

    /**
     * Every close path (cancel, leave, or an outside dismiss call) passes through here, so the
     * listener learns of each dismissal exactly once per close.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mLeaveMeetingListener != null) {
            mLeaveMeetingListener.onLeaveFragmentDismiss();
        }
    }

    public interface LeaveMeetingListener {
        void onLeaveMeetingClick();

        void onFinishMeetingClick();

        void onLeaveFragmentDismiss();
    }
}
