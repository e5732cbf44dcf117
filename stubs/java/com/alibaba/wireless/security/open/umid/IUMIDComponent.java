// Stand-in for the SecurityGuard open SDK (com.alibaba.wireless.security.open): the app only obtains this component and calls nothing on it.
package com.alibaba.wireless.security.open.umid;

public interface IUMIDComponent {
}
