/*
 * Fills each offline-package request from the H5ManageConfig given at construction: app name,
 * channel, client version and environment, plus the server endpoint.
 */
package com.alibaba.aliwork.h5container.provider;

import com.alibaba.aliwork.h5container.H5ManageConfig;
import com.alipay.mobile.nebula.appcenter.model.AppReq;
import com.alipay.mobile.nebula.baseprovider.H5BaseAppProvider;

/**
 * 提供通用H5离线包的配置信息；
 */
public class H5AppProviderImpl extends H5BaseAppProvider {
    private H5ManageConfig config;

    public H5AppProviderImpl(H5ManageConfig config) {
        this.config = config;
    }

    @Override
    public AppReq setReq(AppReq req) {
        req.bundleid = config.getClientAppName();
        // Channel and environment are enums, sent by their constant names through name().
        req.channel = config.getOfflinePkgServerChannel().name();
        req.client = config.getClientVersion();
        req.env = config.getOfflinePkgServerEnv().name();
        // Debug mode sends requests to the non-production host over plain HTTP; otherwise the
        // production host over HTTPS is used.
        req.httpReqUrl = config.isDebug() ?
                "http://wapcenter.stable.alipay.net/api/app" :
                "https://nebula.alipay.com/api/app";
        return req;
    }
}
