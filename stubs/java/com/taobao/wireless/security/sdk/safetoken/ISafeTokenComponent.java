// Stand-in for the SecurityGuard SDK (com.taobao.wireless.security.sdk): the app only obtains this component and calls nothing on it.
package com.taobao.wireless.security.sdk.safetoken;

public interface ISafeTokenComponent {
}
