/*
 * Declares the custom push-receive permission name as a string constant.
 */
package com.alibaba.cloudmeeting;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.alibaba.cloudmeeting.permission.MIPUSH_RECEIVE";
    }
}
