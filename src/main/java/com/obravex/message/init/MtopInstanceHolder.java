package com.obravex.message.init;

import android.content.Context;

/**
 * Keeps the gateway instance settings (application context, instance id, ttid) the message SDK
 * works with; set once per process.
 */
public class MtopInstanceHolder {
    private static Context context;
    private static String instanceId;
    private static String ttid;

    public static synchronized void init(Context ctx, String id, String channelTtid) {
        if (context != null) {
            return;
        }
        context = ctx.getApplicationContext();
        instanceId = id;
        ttid = channelTtid;
    }
}
