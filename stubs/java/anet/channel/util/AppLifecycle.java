package anet.channel.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class AppLifecycle {
    private static final List<AppLifecycleListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile boolean background;

    public interface AppLifecycleListener {
        void forground();

        void background();
    }

    public static void a(AppLifecycleListener listener) {
        LISTENERS.add(listener);
    }

    public static boolean isBackground() {
        return background;
    }
}
