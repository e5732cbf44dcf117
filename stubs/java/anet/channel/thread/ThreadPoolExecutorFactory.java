package anet.channel.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class ThreadPoolExecutorFactory {
    private static final ExecutorService DETECT = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AWCN Detector");
        t.setDaemon(true);
        return t;
    });

    /** Runs the task on the detector thread. */
    public static Future<?> d(Runnable runnable) {
        return DETECT.submit(runnable);
    }
}
