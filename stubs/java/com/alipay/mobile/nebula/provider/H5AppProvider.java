// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.provider): offline-package updates.
package com.alipay.mobile.nebula.provider;

import com.alipay.mobile.nebula.appcenter.api.H5UpdateAppParam;

public interface H5AppProvider {
    void updateApp(H5UpdateAppParam param);
}
