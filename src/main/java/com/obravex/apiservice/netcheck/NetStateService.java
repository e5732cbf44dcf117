/*
 * Contract for network checks: a direct read of the last stored result, which may be null, and a
 * fresh check whose result is delivered to a NetStateListener.
 */
package com.obravex.apiservice.netcheck;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * @Description: 网络状态相关接口
 */
public interface NetStateService {

    interface NetStateListener {
        /**
         * 联网检测结果回调
         */
        void onCheckOver(NetStateModel lastModeTemp);
    }


    /**
     * 拿到最后一次网络检测结果
     */
    @Nullable
    NetStateModel getLastNetState();


    /**
     * 获取当前最新的网络状态
     */
    void getCurrentNetState(@NonNull NetStateListener listener);


}
