/*
 * Holds the string names written to the log service, grouped into one nested class per feature:
 * Message, LOGIN, APIGateway, VPN, VPNVerify and Nac. Each group has a MODULE name plus EVENT_
 * constants for steps and their successes and ERROR_ constants for failures. The string values,
 * not the field names, are what reach the logs, so renaming a field is local but editing a value
 * changes the name recorded by the log service.
 */
package com.alibaba.cloudmeeting.appbase.sls;

public class ThanosSLSConst {

    /**
     * Push-message flow. Each ERROR_ constant pairs with an EVENT_ step; for example,
     * EVENT_REGISTER "RegisterDevice" has EVENT_REGISTER_SUCCESS and ERROR_REGISTER_FAIL
     * "RegisterDeviceError".
     */
    public static class Message {
        public static final String MODULE = "Message";

        public static final String ERROR_REGISTER_FAIL = "RegisterDeviceError";
        public static final String ERROR_BIND_ACCOUNT_FAIL = "BindAccountError";
        public static final String ERROR_REPLY_MESSAGE_FAIL = "ReplyMessageError";
        public static final String ERROR_BIND_DEVICE = "BindDeviceError";


        /**
         * 注册设备
         */
        public static final String EVENT_REGISTER = "RegisterDevice";
        /**
         * 注册成功
         */
        public static final String EVENT_REGISTER_SUCCESS = "RegisterDeviceSuccess";
        /**
         * 收到远程通知
         */
        public static final String EVENT_RECEIVE_MESSAGE = "ReceiveRemoteNotification";
        /**
         * 绑定账号
         */
        public static final String EVENT_BIND_ACCOUNT = "BindAccount";

        /**
         * 绑定账号成功
         */
        public static final String EVENT_BIND_ACCOUNT_SUCCESS = "BindAccountSuccess";

        /**
         * 回复消息
         */
        public static final String EVENT_REPLY_MESSAGE = "ReplyMessage";

        /**
         * 回复消息成功
         */
        public static final String EVENT_REPLY_MESSAGE_SUCESS = "ReplyMessageSuccess";

        /**
         * 绑定设备
         */
        public static final String EVENT_BIND_DEVICE = "BindDevice";

        /**
         * 绑定设备成功
         */
        public static final String EVENT_BIND_DEVICE_SUCCESS = "BindDeviceSuccess";

        /**
         * 处理消息
         */
        public static final String EVENT_HANDLE_MESSAGE = "HandleMessage";

        /**
         * 展示消息
         */
        public static final String EVENT_SHOW_MESSAGE = "ShowMessage";

    }


    /**
     * Unlike the other groups, this class name is upper case, so callers refer to it as
     * ThanosSLSConst.LOGIN.
     */
    public static class LOGIN {
        public static final String MODULE = "Login";
        public static final String ERROR_LOGIN_FAIL = "LoginFail";

        /**
         * app 启动
         */
        public static final String EVENT_LAUNCH = "AppLaunch";
        /**
         * 回到首页
         */
        public static final String EVENT_HOME = "HomeResume";

        /**
         * 登录成功
         */
        public static final String EVENT_LOGIN = "LoginSuccess";
    }

    /**
     * GateWayResponseTracker keeps its own copies of the MODULE and ERROR_REQ_FAIL strings rather
     * than reading them from here.
     */
    public static class APIGateway {
        public static final String MODULE = "APIGateway";
        public static final String ERROR_SIGN_FAIL = "SignError";
        public static final String ERROR_REQ_FAIL = "RequestError";

        /**
         * 需要重新登录
         */
        public static final String EVENT_NEED_LOGOUT = "NeedLogout";
    }


    /**
     * Most steps come as a triple, such as EVENT_CHECK "CheckEnvironment", EVENT_CHECK_SUCCESS and
     * ERROR_CHECK_FAIL "CheckEnvironmentError". EVENT_DISCONNECT and EVENT_OPENVPN_MESSAGE have no
     * success or error counterpart.
     */
    public static class VPN {
        public static final String MODULE = "VPN";

        public static final String ERROR_PREPROCESS_PROFILE = "PreprocessProfileError";
        public static final String ERROR_GET_VPN_PROFILE_FAIL = "GetVPNProfileError";
        public static final String ERROR_GET_VPN_SERVER_FAIL = "GetVPNServersError";
        public static final String ERROR_CHECK_FAIL = "CheckEnvironmentError";
        public static final String ERROR_PATTERN_FAIL = "ValidatePatternLockError";
        public static final String ERROR_CONNECT_FAIL = "ConnectError";

        /**
         * 环境检测
         */
        public static final String EVENT_CHECK = "CheckEnvironment";

        /**
         * 检测成功
         */
        public static final String EVENT_CHECK_SUCCESS = "CheckEnvironmentSuccess";

        /**
         * 获取vpn服务器
         */
        public static final String EVENT_GET_VPN_SERVER = "GetVPNServers";
        /**
         * 获取vpn服务器 成功
         */
        public static final String EVENT_GET_VPN_SERVER_SUCCESS = "GetVPNServersSuccess";

        /**
         * 获取vpn配置文件
         */
        public static final String EVENT_GET_VPN_PROFILE = "GetVPNProfile";
        /**
         * 获取vpn配置文件成功
         */
        public static final String EVENT_GET_VPN_PROFILE_SUCCESS = "GetVPNProfileSuccess";

        /**
         * 检查图案密钥
         */
        public static final String EVENT_PATTERN = "ValidatePatternLock";
        /**
         * 检查图案密钥成功
         */
        public static final String EVENT_PATTERN_SUCCESS = "ValidatePatternLockSuccess";

        /**
         * 配置处理
         */
        public static final String EVENT_PREPROCESS_PROFILE = "PreprocessProfile";
        /**
         * 配置处理成功
         */
        public static final String EVENT_PREPROCESS_PROFILE_SUCCESS = "PreprocessProfileSuccess";

        /**
         * 连接
         */
        public static final String EVENT_CONNECT = "Connect";
        /**
         * 连接成功
         */
        public static final String EVENT_CONNECT_SUCCESS = "ConnectSuccess";


        /**
         * 断开连接
         */
        public static final String EVENT_DISCONNECT = "Disconnect";

        /**
         * vpn message
         */
        public static final String EVENT_OPENVPN_MESSAGE = "OpenVpnMessage";


    }


    /**
     * Only MODULE is final in this group; the other names are plain static fields that any code
     * can reassign at runtime, which changes what later logs record.
     */
    public static class VPNVerify {
        public static final String MODULE = "VpnVerify";
        public static String ERROR_REPORT_TOKEN_FAIL = "ReportTokenError";
        public static String ERROR_VERIFY_FAIL = "VerifyFail";

        /**
         * 开始处理vpn消息
         */
        public static String EVENT_START_PROCESS = "StartProcessVpnMsg";
        /**
         * 展示认证界面
         */
        public static String EVENT_SHOW_VERIFY_NOTIFICATION = "ShowVerifyNotification";
        /**
         * 开始认证
         */
        public static String EVENT_START_VERIFY = "StartVerify";
        /**
         * 上传token成功
         */
        public static String EVENT_REPORT_TOKEN_SUCCESS = "ReportTokenSuccess";
        /**
         * 认证成功
         */
        public static String EVENT_VERIFY_SUCCESS = "VerifySuccess";
    }

    /**
     * Error values here mix suffixes: "ConfigureHotspotError" ends in Error while
     * "RequestWifiProfileFail" ends in Fail, so match them by value, not by pattern.
     */
    public static class Nac {
        public static final String MODULE = "Nac";
        /**
         * 配置热点
         */
        public static final String EVENT_CONFIG = "ConfigureHotspot";
        public static final String EVENT_CONFIG_SUCCESS = "ConfigureHotspotSuccess";

        /**
         * Fetching the Wi-Fi profile is its own step, logged separately from configuring the
         * hotspot.
         */
        public static final String EVENT_FETCH_CONFIG = "RequestWifiProfile";
        public static final String EVENT_FETCH_CONFIG_SUCCESS = "RequestWifiProfileSuccess";
        public static final String EVENT_NAC_USER_FINISH = "UserFinish";

        public static final String ERROR_CONFIG_FAIL = "ConfigureHotspotError";
        public static final String ERROR_FETCH_CONFIG_FAIL = "RequestWifiProfileFail";
        public static final String ERROR_NAC_INSTALL_CA = "CAInstallError";


    }

}
