/*
 * Shows the participants of the current meeting in a list. It turns taps on list items, menu
 * entries and dialogs into calls on two presenters. MeetingMemberListPresenter loads the clients
 * and acts on single clients, while MeetingControlPresenter handles mute-all and invitations. Bus
 * events for client state, client list and meeting end keep the adapter and the mute-all button
 * current, or close the screen. Both presenters and all three receivers are set up in onCreate and
 * released in onDestroy, and without a current meeting manager the screen shows an error toast and
 * finishes.
 */
package com.alibaba.meeting.detail.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.footstone.extension.BundlePlatform;
import com.alibaba.footstone.framework.EventReceiver;
import com.alibaba.meeting.R;
import com.alibaba.meeting.detail.activity.IMeetingControlView;
import com.alibaba.meeting.detail.activity.LeaveMeetingFragment;
import com.alibaba.meeting.detail.activity.MeetingControlPresenter;
import com.alibaba.meeting.detail.activity.MeetingFinishEvent;
import com.alibaba.meeting.detail.event.ClientListChangeEvent;
import com.alibaba.meeting.detail.event.ClientStateChangeEvent;
import com.alibaba.meeting.detail.event.QuitMeetingEvent;
import com.alibaba.meeting.detail.manager.AlilangMeetingManager;
import com.alibaba.meeting.detail.utils.MeetingUtils;
import com.alibaba.meeting.detail.widget.MemberListAdapter;
import com.obravex.common.track.Tracker;
import com.obravex.meeting.api.AMSDKMeetingManager;
import com.obravex.meeting.api.member.AMSDKClientType;
import com.obravex.meeting.api.member.AMSDKMeetingClient;
import com.obravex.uikit.util.ToastUtils;
import com.obravex.uikit.widget.StandardTitleBar;
import com.obravex.uikit.widget.fragmentdialog.ConfirmDialogFragment;
import com.obravex.uiskeleton.baseui.BaseActivity;
import com.obravex.uiskeleton.util.ErrorMsgUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MeetingMemberListActivity extends BaseActivity
        implements IMeetingControlView,
        LeaveMeetingFragment.LeaveMeetingListener,
        IMeetingListView,
        MemberOperateMenuFragment.MemberMenuClickListener,
        MemberListAdapter.MemberListClickListener {


    /**
     * Intent boolean extra read in onCreate; when it is absent the screen behaves as if it were
     * false. The resulting mIsMaster is handed to the adapter, the member menu and the leave
     * dialog.
     */
    private static final String EXTRA_IS_MASTER = "isMaster";
    private RecyclerView mMemberList;
    private MemberListAdapter mMemberListAdapter;
    private EventReceiver<ClientStateChangeEvent> mStateChangeEventReceiver;
    private EventReceiver<ClientListChangeEvent> mListStateChangeEventReceiver;
    private EventReceiver<MeetingFinishEvent> mMeetingFinishEventReceiver;
    /**
     * Mute-all button, enabled or disabled by checkClientsStatus after every client load or
     * change.
     */
    private View mChangeAllAudioStatus;

    /**
     * Set when handupSelf shows the leave dialog and cleared by onLeaveFragmentDismiss, so
     * repeated taps open at most one such dialog.
     */
    private boolean isLeaveFragmentShowing = false;
    private boolean mIsMaster = false;
    /**
     * Stays null when no meeting manager exists at creation, which is why every use below is
     * null-checked.
     */
    private MeetingControlPresenter mMeetingControlPresenter;
    private MeetingMemberListPresenter mMeetMemLstPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_member_list_activity);
        mIsMaster = getIntent().getBooleanExtra(EXTRA_IS_MASTER, false);
        mMemberList = findViewById(R.id.memberList);
        mMemberList.setLayoutManager(new LinearLayoutManager(this));
        mMemberListAdapter = new MemberListAdapter(this, false, mIsMaster);
        mMemberListAdapter.setListClickListener(this);
        mMemberList.setAdapter(mMemberListAdapter);
        // Must be looked up before fetchMeetingData runs, because that call can reach
        // onMeetingClientsReady at once, and checkClientsStatus then enables or disables this
        // view.
        mChangeAllAudioStatus = findViewById(R.id.changeAllAudioStatus);
        // The list presenter is attached even when no meeting exists, so onDestroy can always
        // detach it; it reads the current meeting manager once, when it is constructed.
        mMeetMemLstPresenter = new MeetingMemberListPresenter();
        mMeetMemLstPresenter.onViewAttached(this);
        if (AlilangMeetingManager.getInstance().getCurrentMeetingManager() != null) {
            mMeetingControlPresenter = new MeetingControlPresenter();
            mMeetingControlPresenter.onViewAttached(this);
            mMeetMemLstPresenter.fetchMeetingData();
        } else {
            ToastUtils.showErrorToast(this, getResources().getString(R.string.member_list_error));
            // finish() does not return from onCreate, so the receivers below are still registered
            // and are removed again in onDestroy.
            finish();
        }
        registerStatusEvent();
        mChangeAllAudioStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute-all runs only after the user confirms, while the tracking event below is
                // sent on every tap, confirmed or not.
                showConfirmDialog(R.string.member_mute_all_title, R.string.member_mute_all_tip,
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mMeetingControlPresenter != null) {
                                    mMeetingControlPresenter.muteAll();
                                }
                            }
                        });
                Tracker.trackPageEvent(getPageName(), "member_muteAll");
            }
        });
        StandardTitleBar standardTitleBar = findViewById(R.id.titleBar);
        standardTitleBar.setTitle(getResources().getString(R.string.member_list_title));
        standardTitleBar.setOnActionListener(new StandardTitleBar.OnActionListener() {
            @Override
            public void onActionClicked(View action, int location) {
                // Only the back and back-text actions close the screen; other actions
                // are ignored.
                if (location == StandardTitleBar.VIEW_TYPE_BACK || location == StandardTitleBar.VIEW_TYPE_BACKTEXT) {
                    finish();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Mirrors onCreate; the receiver fields are set here in every case because
        // registerStatusEvent runs on both branches of onCreate.
        mMeetMemLstPresenter.onViewDetached();
        if (mMeetingControlPresenter != null) {
            mMeetingControlPresenter.onViewDetached();
        }
        BundlePlatform.getBundleContext().unregisterEventReceiver(ClientStateChangeEvent.class,
                mStateChangeEventReceiver);
        BundlePlatform.getBundleContext().unregisterEventReceiver(ClientListChangeEvent.class,
                mListStateChangeEventReceiver);
        BundlePlatform.getBundleContext().unregisterEventReceiver(MeetingFinishEvent.class, mMeetingFinishEventReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (mMeetingControlPresenter == null) {
            return;
        }
        // Only REQUEST_CODE_ADD_MEMBER is handled. Its "result_" list goes unchanged to addMember.
        if (requestCode == MeetingControlPresenter.REQUEST_CODE_ADD_MEMBER) {
            final ArrayList result = data.getParcelableArrayListExtra("result_");
            mMeetingControlPresenter.addMember(result);
        }
    }

    @Override
    public void onLeaveFragmentDismiss() {
        isLeaveFragmentShowing = false;
    }

    /**
     * Creates and registers three receivers and keeps them in fields, so onDestroy can unregister
     * the same instances. The two client events first update the adapter and then recompute
     * whether mute-all is available, while a meeting finish event only closes this screen.
     */
    private void registerStatusEvent() {
        mStateChangeEventReceiver = new EventReceiver<ClientStateChangeEvent>() {
            @Override
            public void onEvent(ClientStateChangeEvent eve) {
                if (mMemberListAdapter != null) {
                    mMemberListAdapter.handleStateChange(eve);
                    checkClientsStatus();
                }
            }
        };
        BundlePlatform.getBundleContext().registerEventReceiver(ClientStateChangeEvent.class,
                mStateChangeEventReceiver);

        mListStateChangeEventReceiver = new EventReceiver<ClientListChangeEvent>() {
            @Override
            public void onEvent(ClientListChangeEvent eve) {
                if (mMemberListAdapter != null) {
                    mMemberListAdapter.handleListChange(eve);
                    checkClientsStatus();
                }
            }
        };
        BundlePlatform.getBundleContext().registerEventReceiver(ClientListChangeEvent.class,
                mListStateChangeEventReceiver);

        mMeetingFinishEventReceiver = new EventReceiver<MeetingFinishEvent>() {
            @Override
            public void onEvent(MeetingFinishEvent eve) {
                finish();
            }
        };
        BundlePlatform.getBundleContext().registerEventReceiver(MeetingFinishEvent.class, this.mMeetingFinishEventReceiver);
    }

    /**
     * Reads the full client list from the current meeting manager rather than from the adapter,
     * and leaves the button untouched when no meeting manager exists.
     */
    private void checkClientsStatus() {
        AMSDKMeetingManager meetingManager = AlilangMeetingManager.getInstance().getCurrentMeetingManager();
        if (meetingManager == null) {
            return;
        }
        boolean needDisableMuteAll = needDisableMuteAll(meetingManager.getAllClients());
        mChangeAllAudioStatus.setEnabled(!needDisableMuteAll);
    }

    /**
     * Returns true, which disables mute-all, only when no client is a non-publisher user or
     * meeting room with audio on. A null or empty list returns false and leaves the button
     * enabled. Example: a publisher user with audio on plus a room with audio off gives true; once
     * the room turns its audio on, the loop returns false at that client.
     */
    private boolean needDisableMuteAll(List<AMSDKMeetingClient> clients) {
        if (clients == null || clients.size() == 0) {
            return false;
        }
        for (AMSDKMeetingClient client : clients) {
            if (!client.isPublisher()
                    && (client.getClientType() == AMSDKClientType.TYPE_USER || client.getClientType() == AMSDKClientType.TYPE_MEETING_ROOM)
                    && client.isAudioOn()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Receives users and rooms already split by the list presenter; the button check runs even
     * when the adapter is missing.
     */
    @Override
    public void onMeetingClientsReady(@NotNull List<AMSDKMeetingClient> members, @NotNull List<AMSDKMeetingClient> room) {
        if(mMemberListAdapter != null) {
            mMemberListAdapter.setMembers(members, room);
        }
        checkClientsStatus();
    }

    @Override
    public void onInviteMemberClicked() {
        if (mMeetingControlPresenter != null) {
            mMeetingControlPresenter.inviteMember(this);
            Tracker.trackPageEvent(getPageName(), "listInvitePeople");
        }
    }

    @Override
    public void onInviteRoomClicked() {
        if (mMeetingControlPresenter != null) {
            mMeetingControlPresenter.inviteRoom(this);
            Tracker.trackPageEvent(getPageName(), "listInviteRoom");
        }
    }

    /**
     * An offline external user with neither an extensionPhone nor a cellPhone attribute only gets
     * an information dialog with a single acknowledge button. Every other client opens the
     * operation menu, configured with mIsMaster and this activity as its listener.
     */
    @Override
    public void onListItemClicked(AMSDKMeetingClient client) {
        if (client == null) {
            return;
        }
        if (MeetingUtils.isExternalUser(client) && !client.isOnline() && TextUtils.isEmpty(client.getAttribute("extensionPhone")) && TextUtils.isEmpty(client.getAttribute("cellPhone"))) {
            new ConfirmDialogFragment()
                    .setTitle("")
                    .setMessage(getString(R.string.conference_external_user_tip, MeetingUtils.getClientName(client)))
                    .setLeftBtnText(null)
                    .setRightBtnText(getString(R.string.conference_tip_known))
                    .safeShow(this, "confirm_dialog");
        } else {
            MemberOperateMenuFragment menuFragment = new MemberOperateMenuFragment();
            menuFragment.setData(client);
            menuFragment.setIsMaster(mIsMaster);
            menuFragment.setClickListener(this);
            menuFragment.safeShow(this, "memeber_menu");
        }
    }


    /**
     * The menu's flag is inverted before it reaches the presenter. Example: for a non-publisher,
     * isMuted false becomes true, so the presenter sends an unmute request; isMuted true becomes
     * false and mutes the client directly.
     */
    @Override
    public void muteHim(AMSDKMeetingClient client, boolean isMuted) {
        if (mMeetMemLstPresenter != null) {
            mMeetMemLstPresenter.muteHim(client, !isMuted);
        }
        Tracker.trackPageEvent(getPageName(), "member_mutePerson");
    }

    /**
     * The flag is inverted here and inverted again in the presenter, so muteAudio ends up called
     * with the value the menu passed in.
     */
    @Override
    public void muteSelf(AMSDKMeetingClient client, boolean isMuted) {
        if (mMeetMemLstPresenter != null) {
            mMeetMemLstPresenter.muteSelf(client, !isMuted);
        }
    }

    /**
     * The hang-up runs only from the confirm button, but the tracking event is recorded as soon as
     * the dialog is shown.
     */
    @Override
    public void hangupHim(final AMSDKMeetingClient client) {
        if (client == null) {
            return;
        }
        new ConfirmDialogFragment()
                .setTitle(getString(R.string.member_hangup_title,
                        MeetingUtils.getClientName(client)))
                .setMessage(getString(R.string.member_hangup_tip))
                .setLeftBtnText(getString(R.string.common_cancel))
                .setRightBtnText(getString(com.obravex.uikit.R.string.common_confirm))
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMeetMemLstPresenter != null) {
                            mMeetMemLstPresenter.hangupHim(client);
                        }
                    }
                })
                .safeShow(this, "confirm_dialog");
        Tracker.trackPageEvent(getPageName(), "member_handupPerson");
    }

    /**
     * Opens the leave dialog with the master flag and the current online count, registering this
     * activity as its leave listener.
     */
    @Override
    public void handupSelf(AMSDKMeetingClient client) {
        if (isLeaveFragmentShowing) {
            return;
        }
        isLeaveFragmentShowing = true;
        LeaveMeetingFragment fragment = new LeaveMeetingFragment();
        fragment.setData(mIsMaster, getOnlineMember());
        fragment.setLeaveListener(this);
        fragment.safeShow(this, "leave_fragment");
    }

    /**
     * Counts online clients among all clients of the current meeting, users and rooms alike;
     * returns 0 when no meeting manager exists.
     */
    private int getOnlineMember() {
        int online = 0;
        AMSDKMeetingManager meetingManager = AlilangMeetingManager.getInstance()
                .getCurrentMeetingManager();
        if (meetingManager != null) {
            List<AMSDKMeetingClient> mAllclients = meetingManager.getAllClients();
            for (AMSDKMeetingClient client : mAllclients) {
                if (client.isOnline()) {
                    online++;
                }
            }
        }
        return online;
    }

    @Override
    public void callHimPhone(AMSDKMeetingClient client) {
        if (mMeetMemLstPresenter != null) {
            mMeetMemLstPresenter.callPhone(client);
        }
    }

    @Override
    public void callHimAlilang(AMSDKMeetingClient client) {
        if (mMeetMemLstPresenter != null) {
            mMeetMemLstPresenter.callAlilang(client);
        }
    }

    /**
     * Stops an outgoing call through the same presenter hang-up path, without the confirmation
     * that hangupHim asks for.
     */
    @Override
    public void stopCalling(AMSDKMeetingClient client) {
        if (mMeetMemLstPresenter != null) {
            mMeetMemLstPresenter.hangupHim(client);
        }
    }

    /**
     * Builds a two-button confirm dialog whose right button runs onRight; no action is attached to
     * the left button.
     */
    private void showConfirmDialog(@StringRes int title, @StringRes int message, final Runnable onRight) {
        new ConfirmDialogFragment().setTitle(getString(title))
                .setMessage(getString(message))
                .setLeftBtnText(getString(R.string.common_cancel))
                .setRightBtnText(getString(com.obravex.uikit.R.string.common_confirm))
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRight.run();
                    }
                })
                .safeShow(this, "confirm_dialog");
    }

    /**
     * The begin, success and fail callbacks for members and for rooms come in pairs: each begin
     * shows a progress dialog, its success or fail hides it, and a fail also toasts the error
     * message.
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
    public void onAddMemberFail(Throwable throwable) {
        dismissProgressDialog();
        ToastUtils.showToast(this, ErrorMsgUtil.getErrorMsg(throwable));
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
    public void onAddRoomFail(Throwable throwable) {
        dismissProgressDialog();
        ToastUtils.showToast(this, ErrorMsgUtil.getErrorMsg(throwable));
    }

    /**
     * Leaves the meeting, broadcasts QuitMeetingEvent and closes the screen; with no current
     * meeting manager nothing happens and the screen stays open.
     */
    @Override
    public void onLeaveMeetingClick() {
        AMSDKMeetingManager meetingManager = AlilangMeetingManager.getInstance().getCurrentMeetingManager();
        if (meetingManager != null) {
            meetingManager.leaveMeeting();
            BundlePlatform.getBundleContext().sendEvent(new QuitMeetingEvent(true));
            finish();
        }
    }

    /**
     * Same flow as onLeaveMeetingClick, but ends the meeting for everyone through finishMeeting.
     */
    @Override
    public void onFinishMeetingClick() {
        AMSDKMeetingManager meetingManager = AlilangMeetingManager.getInstance().getCurrentMeetingManager();
        if (meetingManager != null) {
            meetingManager.finishMeeting();
            BundlePlatform.getBundleContext().sendEvent(new QuitMeetingEvent(true));
            finish();
        }
    }

    /**
     * Page name attached to every tracking event sent from this screen.
     */
    @Override
    public String getPageName() {
        return "Page_Participant_New";
    }

}
