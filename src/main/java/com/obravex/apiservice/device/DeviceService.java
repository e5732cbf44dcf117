/*
 * Registers the device either as an Observable of the outcome or through a callback, and reads
 * optional extra values by key.
 */
package com.obravex.apiservice.device;

import android.support.annotation.Nullable;

import io.reactivex.Observable;

public interface DeviceService {

    Observable<Boolean> registerDevice();

    void registerDevice(RegisterCallBack registerCallBack);

    @Nullable
    String getExtra(String key);

    interface RegisterCallBack {
        void onSuccess();

        void onFailed(Throwable e);
    }
}
