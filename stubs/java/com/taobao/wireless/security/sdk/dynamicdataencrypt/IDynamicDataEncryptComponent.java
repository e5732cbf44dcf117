// Stand-in for the SecurityGuard SDK (com.taobao.wireless.security.sdk): decrypts text encrypted with this app's dynamic key.
package com.taobao.wireless.security.sdk.dynamicdataencrypt;

public interface IDynamicDataEncryptComponent {
    /** Base64 cipher text in, plain text out; null when it cannot be decrypted. */
    String dynamicDecrypt(String cipherText);
}
