/*
 * Defines string action keys as public constants, grouped by the screen or control that the
 * constant name's prefix names (home, meeting detail, reservation success, grid and list menus,
 * in-meeting controls, invitations, sharing, members, settings and incoming rings). Most values
 * follow a "screen_action" pattern, but the grid, share, control and ring groups use bare
 * camel-case values, so a value alone does not always show which screen it belongs to.
 */
package com.alibaba.meeting.detail;

public class UTMeetingActionsConst {

    /**
     * Home-screen actions; each value carries the "home_" prefix.
     */
    public static final String ACTION_HOME_RESEVE                = "home_reserveMeeting";
    public static final String ACTION_HOME_JOIN_NOW              = "home_joinNow";
    public static final String ACTION_HOME_JOIN_BY_CODE          = "home_joinByCode";
    public static final String ACTION_HOME_MORE_ACTION           = "home_seeMore";

    /**
     * Meeting-detail actions, each value prefixed with "meetingDetail_"; the copy actions here
     * differ from the share and reservation-success copy actions only by their values.
     */
    public static final String ACTION_DETAIL_JOIN                = "meetingDetail_join";
    public static final String ACTION_DETAIL_EDIT                = "meetingDetail_edit";
    public static final String ACTION_DETAIL_CANCEL_MEETING      = "meetingDetail_cancelMeeting";
    public static final String ACTION_DETAIL_COPY_ID             = "meetingDetail_copyId";
    public static final String ACTION_DETAIL_COPY_INVITATION     = "meetingDetail_copyInvitation";
    public static final String ACTION_DETAIL_COPY_LINK           = "meetingDetail_copyLink";
    public static final String ACTION_DETAIL_COPY_PASSWD         = "meetingDetail_copyPassWd";

    /**
     * Actions on the reservation-success screen, prefixed with "reserveSuccess_".
     */
    public static final String ACTION_RESERVE_SUCCESS_COPY_ID           = "reserveSuccess_copyId";
    public static final String ACTION_RESERVE_SUCCESS_TO_DETAIL         = "reserveSuccess_toDetail";
    public static final String ACTION_RESERVE_SUCCESS_COPY_INVITE       = "reserveSuccess_copyInvitation";
    public static final String ACTION_RESERVE_SUCCESS_COPY_PASSWD       = "reserveSuccess_copyPassWd";

    /**
     * Single reservation-screen action, prefixed with "reserveMeeting_".
     */
    public static final String ACTION_RESERVE_MEETING_CANCEL_PASSWD       = "reserveMeeting_cancelPassword";

    public static final String ACTION_JOIN_MEETING               = "joinMeeting_join";


    /**
     * Grid-menu actions use camel-case values starting with "grid" and no underscore;
     * ACTION_BEAUTY belongs here by its value even though its name lacks GRID.
     */
    public static final String ACTION_GRID_MUTE_ALL               = "gridMuteAll";
    public static final String ACTION_GRID_INVITE_PEOPLE          = "gridInvitePeople";
    public static final String ACTION_GRID_INVITE_ROOM            = "gridInviteRoom";
    public static final String ACTION_GRID_FEEDBACK               = "gridFeedback";
    public static final String ACTION_GRID_CALL_ALL               = "gridCallAll";
    public static final String ACTION_GRID_SAVE_FLOW              = "gridSaveFlow";
    public static final String ACTION_BEAUTY                      = "gridOpenBeaty";

    /**
     * List-menu invite actions, values starting with "list".
     */
    public static final String ACTION_LIST_INVITE_PEOPLE          = "listInvitePeople";
    public static final String ACTION_LIST_INVITE_ROOM            = "listInviteRoom";

    /**
     * In-meeting control actions, each value prefixed with "inMeeting_".
     */
    public static final String ACTION_INMEETING_GRID_CLICK        = "inMeeting_gridClick";
    public static final String ACTION_INMEETING_SWITCHCAMERA        = "inMeeting_switchCamera";
    public static final String ACTION_INMEETING_CAMERA        = "inMeeting_camera";
    public static final String ACTION_INMEETING_BEAUTY      = "inMeeting_beauty";
    public static final String ACTION_INMEETING_EMOJ        = "inMeeting_emoj";
    public static final String ACTION_INMEETING_EMOJMsg     = "inMeeting_emojMsg";
    public static final String ACTION_INMEETING_CHAT      = "inMeeting_chat";
    public static final String ACTION_INMEETING_LEAVE     = "inMeeting_leave";
    public static final String ACTION_INMEETING_CANCEL    = "inMeeting_cancel";
    public static final String ACTION_INMEETING_MICROPHONE= "inMeeting_microphone";
    public static final String ACTION_INMEETING_SPEAKER   = "inMeeting_speaker";

    /**
     * In-meeting invitation actions, still under the "inMeeting_" prefix.
     */
    public static final String ACTION_INMEETING_INVITE_INFO = "inMeeting_inviteInfo";
    public static final String ACTION_INMEETING_INVITE_LINK = "inMeeting_inviteLink";
    public static final String ACTION_INMEETING_INVITE_EMAIL= "inMeeting_inviteEmail";
    public static final String ACTION_INMEETING_INVITE_MEETID= "inMeeting_inviteMeetingId";
    public static final String ACTION_INMEETING_INVITEMEMBER = "inMeeting_inviteMember";
    public static final String ACTION_INMEETING_INVITE_MESSAGE= "inMeeting_inviteMessage";
    public static final String ACTION_INMEETING_MORE_ACTION   = "inMeeting_more";

    public static final String ACTION_INMEETING_MEMBER	    = "inMeeting_members";
    public static final String ACTION_INMEETING_MUTEALL        = "inMeeting_muteAll";

    /**
     * Share actions have no screen prefix, so ACTION_SHARE_COPY_LINK ("copyLink") stays distinct
     * from ACTION_DETAIL_COPY_LINK ("meetingDetail_copyLink").
     */
    public static final String ACTION_SHARE_DINGTALK              = "toDingtalk";
    public static final String ACTION_SHARE_COPY_LINK             = "copyLink";
    public static final String ACTION_SHARE_COPY_INFO             = "copyInfo";
    public static final String ACTION_SHARE_COPY_PWD              = "copyPassWord";

    /**
     * Member-list actions, prefixed with "member_".
     */
    public static final String ACTION_MEMBER_MUTEALL                 = "member_muteAll";
    public static final String ACTION_MEMBER_HANDUP_PERSON           = "member_handupPerson";
    public static final String ACTION_MEMBER_MUTE_PERSON             = "member_mutePerson";

    /**
     * Device and view control actions with bare camel-case values.
     */
    public static final String ACTION_CAMERA_OPERATION              = "cameraCtrl";
    public static final String ACTION_MICROPHONE_OPERATION          = "microphoneCtrl";
    public static final String ACTION_MEETING_DURATION              = "meetingDuration";
    public static final String ACTION_FULL_SCREEN                   = "fullScreen";

    /**
     * Settings actions, prefixed with "setting_".
     */
    public static final String ACTION_SETTING_BEAUTY      = "setting_beauty";
    public static final String ACTION_SETTING_MICROPHONE  = "setting_microphone";
    public static final String ACTION_SETTING_CAMERA      = "setting_camera";

    public static final String ACTION_HOME_CLICK_AVATAR  = "home_clickAvatar";
    public static final String ACTION_CHAT_SEND  = "chat_send";

    /**
     * Incoming ring events; unlike the other groups these values start with an upper-case letter.
     */
    public static final String ACTION_RING_MSG_RECEIVE  = "ReceiveRingMsg";
    public static final String ACTION_RING_MSG_RECEIVE_TOTAL  = "ReceiveRingMsgTotal";
    public static final String ACTION_RING_REJECT  = "RingReject";
    public static final String ACTION_RING_ACCEPT  = "RingAccept";
    public static final String ACTION_RING_TIMEOUT  = "RingTimeout";

}
