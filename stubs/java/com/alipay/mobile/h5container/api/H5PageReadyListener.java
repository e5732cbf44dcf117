// Stand-in for the Nebula H5 container (com.alipay.mobile.h5container.api): receives a page created
// asynchronously.
package com.alipay.mobile.h5container.api;

public interface H5PageReadyListener {
    void getH5Page(H5Page page);
}
