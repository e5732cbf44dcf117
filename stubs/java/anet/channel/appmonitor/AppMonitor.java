package anet.channel.appmonitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class AppMonitor {
    private static final AppMonitor INSTANCE = new AppMonitor();
    /** Every committed stat, in order. */
    public static final List<Object> STATS = new CopyOnWriteArrayList<>();

    public static AppMonitor a() {
        return INSTANCE;
    }

    public void commitStat(Object stat) {
        STATS.add(stat);
    }
}
