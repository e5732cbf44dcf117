/*
 * Declares push registration keyed by a model string and an app key. Callback receives either a
 * device id or an error string, and a user id can be bound to or unbound from a Context.
 */
package com.obravex.apiservice.push;

import android.content.Context;

public interface PushService {
    void register(Context context, String model, String ndPushAppKey, Callback callback);

    String getDeviceId(String model);

    boolean hasRegistered();

    void unbindUser(Context context);

    void bindUser(Context context, String userId);

    interface Callback {
        void onRegistered(String deviceId);
        void onFailed(String error);
    }
}
