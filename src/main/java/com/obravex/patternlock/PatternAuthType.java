package com.obravex.patternlock;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 图形锁验证类型
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.SOURCE)
public @interface PatternAuthType {
    /**
     * 设置图形锁
     */
    int AUTH_SETTING = 1;
    /**
     * 直接进行身份验证
     */
    int AUTH_IDENTIFY = 2;

    /**
     * 修改原图形锁
     */
    int AUTH_CHANGE_AUTH = 3;
}
