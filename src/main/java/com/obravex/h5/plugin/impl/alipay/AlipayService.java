/*
 * Declares the callback contracts for payment and login results. One payment callback receives the
 * result as a string-to-string map and the other as a single string. The login callback has
 * separate success and failure methods.
 */
package com.obravex.h5.plugin.impl.alipay;

import com.obravex.h5.plugin.impl.alipay.domains.AlipayAuthResult;

import java.util.Map;

public class AlipayService {

    public interface AlipayCallbackV2 {
        /**
         * 支付结果回调
         *
         * @param result Map对象
         */
        void onResult(Map<String, String> result);
    }

    public interface AlipayCallBack {
        /**
         * 支付结果回调
         *
         * @param result 结果字符串
         */
        void onResult(String result);
    }

    public interface AlipayLoginCallBack {
        void onLogin(AlipayAuthResult alipayAuthResult);

        void onFailed(String errorInfo);
    }
}
