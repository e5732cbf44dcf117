// Stand-in for the Agoo push SDK (com.taobao.agoo): device registration and alias binding. No push
// server: the device token is made once and kept in the "Agoo_AppStore" preferences (read back by
// org.android.agoo.common.Config), and results reach the callbacks on the main thread.
package com.taobao.agoo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class TaobaoRegister {
    static volatile int env;
    static volatile String msgReceiveService;
    static volatile String alias;

    public static void setEnv(Context context, int env) {
        TaobaoRegister.env = env;
    }

    public static void setAgooMsgReceiveService(String className) {
        msgReceiveService = className;
    }

    public static void register(Context context, String accsTag, String appKey, String ttid, String appSecret,
                                final IRegister callback) {
        if (context == null || appKey == null || appKey.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure("PARAM_ERROR", "context or appKey is empty");
                    }
                }
            });
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("Agoo_AppStore", Context.MODE_PRIVATE);
        String stored = sp.getString("deviceId", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("deviceId", stored).putString("appKey", appKey).apply();
        }
        final String token = stored;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(token);
                }
            }
        });
    }

    /**
     * In this stub the alias is only kept in memory and onSuccess is always posted, whereas the
     * real Agoo SDK binds the alias on its push server and can report onFailure.
     */
    public static void setAlias(Context context, String alias, final ICallback callback) {
        TaobaoRegister.alias = alias;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    private static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            r.run();
        } else {
            new Handler(main).post(r);
        }
    }
}
