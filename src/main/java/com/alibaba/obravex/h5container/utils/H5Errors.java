/*
 * Shared string error codes, from "0" for success through "6" for a user cancel, and the key names
 * under which an error code and message are reported.
 */
package com.alibaba.obravex.h5container.utils;

public class H5Errors {

    //错误码
    public static final String COMMON_SUCCESS = "0";
    public static final String COMMON_JSAPI_NOT_EXIST = "1"; // 该jsapi不存在
    public static final String COMMON_PARAMS_ERROR = "2"; // 参数错误
    public static final String COMMON_UNKNOWN_ERROR = "3"; // 未知错误
    public static final String COMMON_NO_PERMISSION = "4"; // 没有权限
    public static final String COMMON_TIME_OUT = "5"; // 超时
    public static final String COMMON_USER_CANCELED = "6"; // 用户取消操作

    public static final String KEY_ERROR_CODE = "errorCode";
    public static final String KEY_ERROR_MSG = "errorMessage";

}
