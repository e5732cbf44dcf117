/*
 * Runtime-retained annotation whose int constants 0, 1 and 2 tag types, parameters, locals or
 * fields with one of three runtime environments.
 */
package com.obravex.network.mtop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表示当前应用程序所处的运行环境
 */
@Target({ElementType.TYPE, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface EnvValue {
    int ENV_ONLINE = 0;
    int ENV_PRE = 1;
    int ENV_DAILY = 2;
}
