package anet.channel;

import android.content.Context;

import anet.channel.util.AppLifecycle;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class GlobalAppRuntimeInfo {
    private static volatile Context context;

    /** The application context, taken from the running application when none was set. */
    public static Context a() {
        if (context == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                context = (Context) app;
            } catch (Exception e) {
                return null;
            }
        }
        return context;
    }

    /** Whether the app is in the background. */
    public static boolean h() {
        return AppLifecycle.isBackground();
    }
}
