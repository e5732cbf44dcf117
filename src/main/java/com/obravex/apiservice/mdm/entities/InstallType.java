/*
 * Annotation that also carries the two install-type strings "Must" and "Recommend", kept at
 * runtime and allowed on fields and local variables.
 */
package com.obravex.apiservice.mdm.entities;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.LOCAL_VARIABLE, ElementType.FIELD})
public @interface InstallType {

    /**
     * 必须
     */
    String MUST = "Must";

    /**
     * 推荐
     */
    String RECOMMEND = "Recommend";
}
