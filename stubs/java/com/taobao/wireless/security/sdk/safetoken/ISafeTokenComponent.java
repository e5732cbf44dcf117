// Stand-in for the SecurityGuard SDK (com.taobao.wireless.security.sdk): the soft token, as the
// app's SecuritySoftToken calls it.
package com.taobao.wireless.security.sdk.safetoken;

public interface ISafeTokenComponent {
    /** The 6-digit one-time code of the seed for that counter. */
    String getOtpToken(String seed, long counter);
}
