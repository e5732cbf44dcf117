// Stand-in for the Nebula H5 container (com.alipay.mobile.h5container.service): the UC WebView kernel
// service. This stand-in has no UC kernel and registers no UcService, so a lookup of it gives null.
package com.alipay.mobile.h5container.service;

public interface UcService {
    boolean init(boolean syncInit);
}
