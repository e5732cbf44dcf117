// Stand-in for the Nebula H5 container (com.alipay.mobile.h5container.api): told when a session (the
// pages opened under one session id) and each of its pages come and go.
package com.alipay.mobile.h5container.api;

public interface H5Listener {
    void onPageCreated(H5Page page);

    void onPageDestroyed(H5Page page);

    void onSessionCreated(H5Session session);

    void onSessionDestroyed(H5Session session);
}
