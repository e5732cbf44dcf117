// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.provider): where the container's log
// lines (H5Log) go once set; without one they go to android.util.Log.
package com.alipay.mobile.nebula.provider;

public interface H5LogProvider {
    void d(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg, Throwable throwable);
}
