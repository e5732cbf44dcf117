package com.alibaba.aliwork.h5container.provider;

import com.alipay.mobile.nebula.provider.H5UaProvider;
import com.alipay.mobile.nebula.util.H5Log;

/**
 * 为H5设置UA
 */
public class H5UaProviderImpl implements H5UaProvider {

    private final static String mH5Version = "1.1.3";
    private String mUserAgent;

    public H5UaProviderImpl(String userAgent) {
        mUserAgent = userAgent;
    }

    @Override
    public String getUa(String s) {
        // A base of "Mozilla/5.0" with s "Nebula" gives "Mozilla/5.0 ObravexH5/1.1.3 Nebula". A
        // null base becomes the text "null".
        String h5UserAgent = mUserAgent + " ObravexH5/" + mH5Version + " " + s;
        H5Log.d("H5UaProviderImpl", String.format("H5UaProviderImpl UserAgent: %s", h5UserAgent));
        return h5UserAgent;
    }
}
