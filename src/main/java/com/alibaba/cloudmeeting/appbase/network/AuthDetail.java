/*
 * Holds one network's gateway credentials and its optional user-parameter and data-signature
 * providers in final fields. AuthRequestInterceptor looks it up by network name when it builds a
 * request's parameters and headers.
 */
package com.alibaba.cloudmeeting.appbase.network;

/**
 * 认证信息类
 */
public class AuthDetail {

    /** 用户信息提供对象 */
    final INetworkUserInfoProvider userInfoProvider;

    /** 数据签名对象 */
    final INetworkSignatureProvider dataSignatureImpl;

    /** x ca key */
    final String xCAKey;

    /** x sing seed */
    final String xSingSeed;

    public AuthDetail(final String xCAKey,
                      final String xSingSeed,
                      final INetworkUserInfoProvider userInfoProvider,
                      final INetworkSignatureProvider dataSignatureImpl) {
        this.userInfoProvider = userInfoProvider;
        this.dataSignatureImpl = dataSignatureImpl;
        this.xCAKey = xCAKey;
        this.xSingSeed = xSingSeed;
    }
}
