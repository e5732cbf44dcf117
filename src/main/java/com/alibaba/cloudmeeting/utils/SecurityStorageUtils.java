/*
 * Reads the extra data stored under a key in the SecurityBox key store.
 */
package com.alibaba.cloudmeeting.utils;

import com.obravex.security.SecurityBox;

public class SecurityStorageUtils {
  public static String getSecurityValue(String key) {
    return SecurityBox.getInstance().getKeyStore().getExtraData(key);
  }
}
