package com.obravex.apiservice.update;

import android.content.Context;

/**
 * 升级版本检查器，根据提供好的检查参数，返回升级校验结果
 * @hide
 */
public interface UpdateVersionChecker {

    /**
     * 发起版本升级检测
     *
     * @param forceCheck 是否强制检测，由于定时检测一般会加检查时间间隔，以此参数判断是否强制检测（也就是忽略检测间隔）
     * @param callback 更新检测结果回调
     */
    public void checkUpdate(Context context, boolean forceCheck, CheckUpdateCallback callback);

    /**
     * 当前是否正在进行版本检测中
     * @return true正在进行
     */
    public boolean isChecking();

    /**
     * 版本升级检测回调
     */
    public interface CheckUpdateCallback {

        /**
         * 有新版本升级
         */
        public void onHasUpdate(UpdateModule updateModule);

        /**
         * 暂无新版本升级
         */
        public void onNoUpdate();

        /**
         * 网络异常
         */
        public void onNetworkError(String errDetail, String url);
    }
}
