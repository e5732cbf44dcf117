// Stand-in for the mPaaS logging SDK (com.alipay.mobile.common.logging.api): one log context for the
// process; init records the context it was started with.
package com.alipay.mobile.common.logging.api;

import android.content.Context;

public class LoggerFactory {
    private static final LogContext LOG_CONTEXT = new LogContext();
    private static volatile Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static LogContext getLogContext() {
        return LOG_CONTEXT;
    }
}
