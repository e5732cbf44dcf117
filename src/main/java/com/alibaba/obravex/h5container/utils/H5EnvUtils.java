/*
 * Reports debug mode when the Nebula debug flag is on or the dev config switch is enabled.
 */
package com.alibaba.obravex.h5container.utils;

import com.alipay.mobile.nebula.dev.H5DevConfig;
import com.alipay.mobile.nebulacore.Nebula;

public class H5EnvUtils {
    public static boolean isH5InDebugMode() {
        return Nebula.DEBUG || H5DevConfig.getBooleanConfig("h5_bug_me_debug_switch", false);
    }
}
