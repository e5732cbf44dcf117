/*
 * Builds a bottom-sheet menu of actions on one meeting participant and passes the chosen action to
 * a listener. Callers set the participant and the listener before the sheet creates its view,
 * because onCreateView reads them once to build the rows. getMenus picks the actions from the
 * participant's state. initViews adds one inflated row and one divider per action.
 * generateTextView labels each row and wires its click to the matching listener method, after
 * which the sheet is dismissed.
 */
package com.alibaba.meeting.detail.activity.member;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.meeting.R;
import com.alibaba.meeting.detail.activity.skeleton.AMUIFixedHeightBottomSheetFragment;
import com.alibaba.meeting.detail.utils.MeetingUtils;
import com.obravex.meeting.api.member.AMSDKClientType;
import com.obravex.meeting.api.member.AMSDKMeetingClient;
import com.obravex.uikit.util.DialogHelper;
import com.obravex.utils.DimensionHelper;

import java.util.ArrayList;
import java.util.List;

public class MemberOperateMenuFragment extends AMUIFixedHeightBottomSheetFragment {

    /**
     * The participant the menu acts on, passed to every listener call. While it is null, getMenus
     * yields no rows and the name view keeps its layout text.
     */
    private AMSDKMeetingClient mClient;

    private View mContentView;
    private boolean mIsMaster;
    private MemberMenuClickListener mClickListener;
    /**
     * Set to true by getMenus when the participant has an "extensionPhone" attribute.
     * generateTextView reads it later to choose the CALL_PHONE label, so it has to be set before
     * the rows are generated.
     */
    boolean mHasAlilang = false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept in a field because initViews looks up its child views through it.
        mContentView = inflater.inflate(R.layout.layout_member_operate_fragment, container, false);
        initViews(inflater);
        return mContentView;
    }

    /**
     * Every click checks for a null listener, so without one a click only dismisses the sheet.
     */
    public void setClickListener(MemberMenuClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setIsMaster(boolean isMaster) {
        mIsMaster = isMaster;
    }

    /**
     * Has to be set before the sheet creates its view. onCreateView reads it only once, so setting
     * it later doesn't rebuild the rows.
     */
    public void setData(AMSDKMeetingClient client) {
        mClient = client;
    }

    public void safeShow(FragmentActivity activity, String tag) {
        DialogHelper.showDialogFragment(activity, this, tag);
    }

    /**
     * 成员操作菜单项
     */
    private enum OperateMenu {
        MUTE_HIM,    //禁言 根据audio状态
        HANGUP_HIM,  //挂断
        CALL_PHONE,  //电话
        CALL_ALILANG,
        MUTE_SELF,       //自己 根据audio状态
        HANGUP_SELF,     // 自己 点。。。自己，离开会议
        CANCEL_CALL  //取消呼叫

    }

    private void initViews(LayoutInflater inflater) {
        LinearLayout operation_contaienr = mContentView.findViewById(R.id.operation_contaienr);
        TextView userName = mContentView.findViewById(R.id.user_name);
        View cancel = mContentView.findViewById(R.id.dialog_cancel);

        // getMenus runs before any row is generated, and it also sets mHasAlilang, which the
        // CALL_PHONE label depends on. A null or empty list leaves the container empty, so only
        // the name and the cancel button show.
        List<OperateMenu> menus = getMenus();
        if (menus != null && menus.size() > 0) {
            for (OperateMenu menu : menus) {
                operation_contaienr.addView(generateTextView(inflater, operation_contaienr, menu));

                // Each row is followed by a divider that spans the width and is 1dp high, so the
                // last row gets one too.
                View itemLine = new View(getActivity());
                LinearLayout.LayoutParams itemLineLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionHelper.dp2px(1.0F));
                itemLine.setBackgroundColor(Color.parseColor("#F0F1F2"));
                operation_contaienr.addView(itemLine, itemLineLayoutParams);
            }
        }

        if (mClient != null) {
            userName.setText(MeetingUtils.getClientName(mClient));
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Returns a row whose label and click action follow the menu value. Every click calls the
     * listener method for that action when a listener is set, then dismisses the sheet. Returns
     * null when inflater or menu is null.
     */
    private TextView generateTextView(LayoutInflater inflater, ViewGroup operation_contaienr, OperateMenu menu) {
        if (inflater == null || menu == null) {
            return null;
        }
        TextView textView = (TextView)inflater.inflate(R.layout.view_meeting_menu_item, operation_contaienr, false);
        // The two hang-up actions get the member_list_btm_opr color and every other action gets
        // member_list_add.
        if (menu == OperateMenu.HANGUP_HIM || menu == OperateMenu.HANGUP_SELF) {
            textView.setTextColor(getContext().getResources().getColor(R.color.member_list_btm_opr));
        } else {
            textView.setTextColor(getContext().getResources().getColor(R.color.member_list_add));
        }

        Context context = getContext();
        // Without a context the row keeps its inflated default text and gets no click handler.
        if (context != null) {
            switch (menu) {
                case MUTE_HIM:
                    // The label follows the audio state at build time: audio on shows
                    // member_menu_mute_hime, and audio off shows conference_quit_mute.
                    if (mClient.isAudioOn()) {
                        textView.setText(getContext().getResources().getString(R.string.member_menu_mute_hime));
                    } else {
                        textView.setText(getContext().getResources().getString(R.string.conference_quit_mute));
                    }

                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mClickListener != null) {
                                // isAudioOn is read again at click time, so the listener receives
                                // the current state rather than the one the label was built from.
                                mClickListener.muteHim(mClient, mClient.isAudioOn());
                            }
                            dismiss();
                        }
                    });
                    break;
                case HANGUP_HIM:
                    textView.setText(getContext().getResources().getString(R.string.member_menu_hangup_him));
                    textView.setTextColor(getContext().getResources().getColor(R.color.member_list_btm_opr));
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mClickListener != null) {
                                mClickListener.hangupHim(mClient);
                            }
                            dismiss();
                        }
                    });
                    break;
                case CALL_PHONE:
                    // When an extension call row is offered too, this row takes the
                    // member_menu_call_phone label so the two can be told apart. Otherwise it
                    // shows member_menu_call_him.
                    if (!mHasAlilang) {
                        textView.setText(getContext().getResources().getString(R.string.member_menu_call_him));
                    } else {
                        textView.setText(getContext().getResources().getString(R.string.member_menu_call_phone));
                    }

                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mClickListener != null) {
                                mClickListener.callHimPhone(mClient);
                            }
                            dismiss();
                        }
                    });

                    break;
                case CALL_ALILANG:
                    // Meeting-room clients get the member_menu_call_room label and all other
                    // clients get member_menu_call_alilang. Both call callHimAlilang.
                    if (mClient.getClientType() == AMSDKClientType.TYPE_MEETING_ROOM) {
                        textView.setText(getContext().getResources().getString(R.string.member_menu_call_room));
                    } else {
                        textView.setText(getContext().getResources().getString(R.string.member_menu_call_alilang));
                    }

                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mClickListener != null) {
                                mClickListener.callHimAlilang(mClient);
                            }
                            dismiss();
                        }
                    });
                    break;

                case MUTE_SELF:
                    if (mClient.isAudioOn()) {
                        textView.setText(getContext().getResources().getString(R.string.member_menu_mute_self));
                    } else {
                        textView.setText(getContext().getResources().getString(R.string.conference_quit_mute));
                    }
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mClickListener != null) {
                                // As with muteHim, the audio state passed to the listener is the
                                // one at click time.
                                mClickListener.muteSelf(mClient, mClient.isAudioOn());
                            }
                            dismiss();
                        }
                    });
                    break;

                case HANGUP_SELF:
                    textView.setText(getContext().getResources().getString(R.string.member_menu_hangup_self));
                    textView.setTextColor(getContext().getResources().getColor(R.color.member_list_btm_opr));
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mClickListener != null) {
                                mClickListener.handupSelf(mClient);
                            }
                            dismiss();
                        }
                    });
                    break;
                case CANCEL_CALL:
                    textView.setText(getContext().getResources().getString(R.string.member_menu_stop_call));
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mClickListener != null) {
                                mClickListener.stopCalling(mClient);
                            }

                            dismiss();
                        }
                    });
                    break;
            }
        }

        return textView;

    }


    /**
     * Picks the actions from the first state that matches, in this order: publisher, ringing,
     * online, and otherwise offline. For example, an offline participant with both
     * "extensionPhone" and "cellPhone" attributes gets [CALL_ALILANG, CALL_PHONE] and sets
     * mHasAlilang to true. An offline participant with neither attribute gets an empty list.
     */
    private List<OperateMenu> getMenus() {
        // Returns null when there is no participant or no user id, and initViews treats that like
        // an empty list.
        if (mClient == null || mClient.getUserId() == null) {
            return null;
        }

        List<OperateMenu> menuList = new ArrayList<>();

        // The publisher check comes first, so the publisher sees only the self actions even while
        // online.
        if (mClient.isPublisher()) {
            menuList.add(OperateMenu.MUTE_SELF);
            menuList.add(OperateMenu.HANGUP_SELF);
            return menuList;
        }

        // A participant who is still being rung gets only the option to stop the call.
        if (mClient.isRinging()) {
            menuList.add(OperateMenu.CANCEL_CALL);
            return menuList;
        }

        if (mClient.isOnline()) { // 已加入
            menuList.add(OperateMenu.MUTE_HIM);
            menuList.add(OperateMenu.HANGUP_HIM);
            return menuList;
        }

        // The two attribute checks are independent, so an offline participant gets zero, one or
        // two call rows.
        if (!TextUtils.isEmpty(mClient.getAttribute("extensionPhone"))) {
            mHasAlilang = true;
            menuList.add(OperateMenu.CALL_ALILANG);
        }


        if (!TextUtils.isEmpty(mClient.getAttribute("cellPhone"))) {
            menuList.add(OperateMenu.CALL_PHONE);
        }
        return menuList;
    }

    /**
     * Callbacks for the host, each given the participant set through setData. For muteHim and
     * muteSelf, open is the participant's isAudioOn value at click time.
     */
    public interface MemberMenuClickListener {
        void muteHim(AMSDKMeetingClient client, boolean open);

        void callHimPhone(AMSDKMeetingClient client);

        void callHimAlilang(AMSDKMeetingClient client);

        void muteSelf(AMSDKMeetingClient client, boolean open);

        void handupSelf(AMSDKMeetingClient client);

        void hangupHim(AMSDKMeetingClient client);

        void stopCalling(AMSDKMeetingClient client);
    }
}
