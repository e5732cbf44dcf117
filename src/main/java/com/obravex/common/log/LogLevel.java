/*
 * Integer log levels shared by Logger, its strategy and the printers; ALL and NONE sit at the int
 * extremes, so a strictly-greater check lets every level through or none.
 */
package com.obravex.common.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.PARAMETER,
        ElementType.LOCAL_VARIABLE, ElementType.FIELD})
public @interface LogLevel {
    int ALL = Integer.MIN_VALUE;
    int DEBUG = 3;
    int INFO = 4;
    int WARN = 5;
    int ERROR = 6;
    int NONE = Integer.MAX_VALUE;
}
