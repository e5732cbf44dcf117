/*
 * Reports the outcome of a route attempt as success, failure or cancellation.
 */
package com.obravex.apiservice.qrcode;

public interface RouteCallBack {

    /**
     * 跳转成功
     */
    void onRouteSuccess();

    /**
     * 跳转失败
     */
    void onRouteFailed();

    /**
     * 跳转取消
     */
    void onRouteCanceled();
}
