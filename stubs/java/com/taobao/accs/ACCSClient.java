// Stand-in for the ACCS push SDK (com.taobao.accs): one client per config tag, kept in memory. There is
// no channel to a server: binds succeed and are reported to the app receiver on the main thread.
package com.taobao.accs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ACCSClient {
    /** Set by init; read by the app through reflection to see whether ACCS is up. */
    private static volatile Context mContext;
    private static volatile int environment;
    private static final Map<String, ACCSClient> CLIENTS = new ConcurrentHashMap<>();

    private final AccsClientConfig config;
    private volatile String appName;
    private volatile IAppReceiver receiver;
    private volatile String userId;

    private ACCSClient(AccsClientConfig config) {
        this.config = config;
    }

    public static void setEnvironment(Context context, @AccsClientConfig.ENV int env) {
        environment = env;
    }

    /** Creates (or replaces) the client for the config's tag and returns that tag. */
    public static String init(Context context, AccsClientConfig config) throws AccsException {
        if (context == null || config == null) {
            throw new AccsException("context or config is null");
        }
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
        String tag = config.tag == null ? "default" : config.tag;
        CLIENTS.put(tag, new ACCSClient(config));
        return tag;
    }

    public static ACCSClient getAccsClient(String tag) throws AccsException {
        ACCSClient client = tag == null ? null : CLIENTS.get(tag);
        if (client == null) {
            throw new AccsException("no ACCS client initialised for tag " + tag);
        }
        return client;
    }

    public void bindApp(String appName, final IAppReceiver receiver) {
        this.appName = appName;
        this.receiver = receiver;
        post(new Runnable() {
            @Override
            public void run() {
                if (receiver != null) {
                    receiver.onBindApp(200);
                }
            }
        });
    }

    public void bindUser(final String userId) {
        this.userId = userId;
        post(new Runnable() {
            @Override
            public void run() {
                IAppReceiver r = receiver;
                if (r != null) {
                    r.onBindUser(userId, 200);
                }
            }
        });
    }

    public void unbindUser() {
        this.userId = null;
        post(new Runnable() {
            @Override
            public void run() {
                IAppReceiver r = receiver;
                if (r != null) {
                    r.onUnbindUser(200);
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
