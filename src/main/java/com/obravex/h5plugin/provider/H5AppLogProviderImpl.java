package com.obravex.h5plugin.provider;

import com.alipay.mobile.nebula.provider.H5AppLogProvider;
import com.obravex.common.log.Logger;

/**
 * Writes what H5 pages do (page start, finish, error, JS API calls) to the app log.
 */
public class H5AppLogProviderImpl implements H5AppLogProvider {

    private static final String TAG = "H5AppLog";

    @Override
    public void log(String event, String appId, String url, String detail) {
        Logger.infoFormat("h5-plugin", TAG, "%s appId=%s url=%s %s", event, appId, url, detail == null ? "" : detail);
    }
}
