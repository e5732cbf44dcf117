/*
 * Gateway reply envelope with a success flag, an error code, a level, Chinese and English
 * messages, and a content string. Callers decode the content only when they need it, through
 * getContentWithType.
 */
package com.alibaba.cloudmeeting.appbase.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * 网关返回结果
 */

public class AuthGateResponse implements Serializable {

    /** 是否成功 */
    public boolean success;
    /** 错误码 */
    public int errorCode;
    /** 错误码级别 */
    public String errorLevel;
    /** 内容 */
    public String content;
    /** 中文错误信息 */
    public String errorMsg;
    /** 英文错误信息 */
    public String errorEnMsg;

    public boolean isSuccess() {
        return success;
    }

    public String getContent() {
        return content;
    }

    public Object getContentWithType(Type type) {
        // Null or empty content gives null. A String type returns the raw text, and any other type
        // is parsed by fastjson, e.g. a bean from {"id":1}.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (type == String.class) {
            return content;
        }
        return JSON.parseObject(content, type);
    }
}
