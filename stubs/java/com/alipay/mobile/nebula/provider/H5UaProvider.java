// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.provider): the user agent of a page,
// built from the WebView's own one.
package com.alipay.mobile.nebula.provider;

public interface H5UaProvider {
    String getUa(String defaultUa);
}
