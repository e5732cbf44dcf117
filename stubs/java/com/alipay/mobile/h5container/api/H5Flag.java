// Stand-in for the Nebula H5 container (com.alipay.mobile.h5container.api): process-wide flags. No UC
// kernel ships with this stand-in (pages use the system WebView), so nothing sets ucReady.
package com.alipay.mobile.h5container.api;

public class H5Flag {
    public static volatile boolean ucReady = false;
}
