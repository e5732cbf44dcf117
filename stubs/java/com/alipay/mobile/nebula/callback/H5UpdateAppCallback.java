// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.callback): the outcome of an offline
// package update, whether it finished and whether it found an update.
package com.alipay.mobile.nebula.callback;

public interface H5UpdateAppCallback {
    void onResult(boolean success, boolean hasUpdate);
}
