// Stand-in for the SecurityGuard SDK (com.taobao.wireless.security.sdk): binary encryption under a named per-app key.
package com.taobao.wireless.security.sdk.staticdataencrypt;

public interface IStaticDataEncryptComponent {
    byte[] staticBinarySafeEncryptNoB64(int algorithm, String keyName, byte[] data);

    /** Returns null when the data was not encrypted with the same algorithm and key name. */
    byte[] staticBinarySafeDecryptNoB64(int algorithm, String keyName, byte[] data);
}
