package com.obravex.apiservice.login;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

/**
 * Entry point for login state, login, logout and SSO tickets. init must be given the complete
 * config at once, because it is not polled again later.
 */
public interface LoginService {
    //--------------------公有接口------------------------

    /**
     * @return 返回当前是否已经登录了
     */
    boolean isLogin();

    /**
     * @return 返回 login 中用户的信息
     */
    @NonNull
    UserInfo getUserInfo();

    /**
     * @return 返回 login 中传递的计算出来的 extra 字段
     */
    @NonNull
    LoginExtraData getExtra();

    /**
     * @return 使用 login 的模块直接请求里界面的 accessToken 的接口
     */
    String getAccessToken();

    //-----------------登录接口-----------------------

    interface LoginCallBack {
        /**
         * 登录成功
         * @param isFirstLogin 是否为第一次登录，如果此账户为第一次登录则需要停留在登录页面
         *                       登录本身停留在 login 页面
         */
        void onSuccess(boolean isFirstLogin);

        /**
         * 登录失败
         *
         * 错误码：
         * 1 -- IMLogin 失败
         * 2 -- 代表 call 返回错误
         * 3 -- NULL POINTER
         * @param code 错误码
         * @param msg 错误信息
         */
        void onFailed(String code, String msg);
    }

    /**
     * LoginService 初始化
     * @param application application
     * @param config 登录的 config, 这个 config 不允许存在轮询，必须在初始化的时候
     *               传入完整的 config 信息
     */
    void init(Application application,
              LoginConfig config);

    /**
     * 自动登录或者全新登录
     * @param context activity<p>
     */
    void login(@NonNull Context context);

    /**
     * 自动登录或者全新登录
     * @param context activity
     * @param callBack 直接返回结果到 call back
     */
    void login(@NonNull Context context,
               @Nullable LoginCallBack callBack);

    /**
     * Same as the two-argument login, plus a string map. The map and the callback may both be
     * null.
     */
    void login(@NonNull Context context,
               @Nullable Map<String, String> code,
               @Nullable LoginCallBack callBack);


    //-----------------登出接口---------------------------

    interface LogoutCallBack {
        /**
         * 登出接口执行结果的回调
         * @param success 是否成功
         * @param error 错误信息
         */
        void onResult(boolean success, String error);
    }

    /**
     * 登出 <p>
     * 登出完成后，会自动返回到 LoginActivity
     * @param context 上层业务的 activity， login 会根据 activity 判断将 logout 跳转到哪里
     */
    void logout(@NonNull Context context);

    /**
     * 在登出结束后自动回调 call back
     */
    void logout(@NonNull Context context,
                @Nullable LogoutCallBack callBack);

    /**
     * A logout that also takes an extra map and a LoginCallBack. Each of these last three
     * arguments may be null.
     */
    void logout(@NonNull Context context,
                @Nullable LogoutCallBack callBack,
                @Nullable Map<String, String> extra,
                @Nullable LoginCallBack loginCallBack);

    //---------------免密接口-----------------------------

    interface IGetSsoTicketCall {
        /**
         * Receives the ticket on success. A failure gives only a message and no error code.
         */
        void onSuccess(String ssoTicket);

        void onFailed(String msg);
    }

    /**
     * 获取免密ticket
     */
    void getSsoTicket(IGetSsoTicketCall ticketCall);
}
