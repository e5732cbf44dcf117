/*
 * Contract for recording an operation-log entry made of a resource, an operation and a risk level.
 * @StringDef limits the level parameter to the two risk constants. Because the annotation is
 * source-retained, the check is lint-only and nothing enforces it at runtime.
 */
package com.obravex.apiservice.phone;

import android.support.annotation.StringDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface OplogService {

    public static final String COMMON_RISK = "普通风险";
    public static final String SERIOUS_RISK = "严重风险";

    public void opLog(String resource,
                      String operation,
                      @OpLogServiceLevel String level);

    @StringDef({COMMON_RISK, SERIOUS_RISK})
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    @interface OpLogServiceLevel {
    }
}
