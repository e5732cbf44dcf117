/*
 * Holds the event name strings passed to Tracker.trackPageEvent, grouped by flow: guide page,
 * internal and foreign login, and internal and foreign registration. The login screen records
 * LOGIN_INTERNAL_SEND when a code is requested and LOGIN_INTERNAL_LOGIN when login is pressed.
 */
package com.alibaba.cloudmeeting.login;

public class LoginUTEvent {
    //引导页
    public static final String GUIDE_LOGIN = "entryLogin";
    public static final String GUIDE_JOIN_MEETING = "entryJoinMeeting";

    //内部登录
    public static final String LOGIN_INTERNAL_SEND = "internalLoginSendCode";
    public static final String LOGIN_INTERNAL_LOGIN = "internalLogin";

    //内部注册
    public static final String REGISTER_INTERNAL_SEND = "internalRegSendCode";
    public static final String REGISTER_INTERNAL_REGISTER = "internalRegister";

    //海外登录
    public static final String LOGIN_FOREIGN_SEND = "foreignLoginSendCode";
    public static final String LOGIN_FOREIGN_LOGIN = "foreignLogin";

    //海外注册
    public static final String REGISTER_FOREIGN_SEND = "foreignRegSendCode";
    public static final String REGISTER_FOREIGN_REGISTER = "foreignRegister";


    /**
     * Profile-editing and forgotten-password events, which belong to no login or registration
     * group.
     */
    public static final String PROFILE_CHANGE_NICKNAME = "changeNickname";
    public static final String PROFILE_RESET_PASSWD = "resetPasswd";
    public static final String LOGIN_FORGET_PASSWD = "loginForgetPasswd";

}
