package anet.channel.strategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class StrategyCenter {
    private static final StrategyCenter INSTANCE = new StrategyCenter();
    private final List<IStrategyListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, List<IConnStrategy>> strategies = new ConcurrentHashMap<>();

    public static StrategyCenter a() {
        return INSTANCE;
    }

    public void registerListener(IStrategyListener listener) {
        listeners.add(listener);
    }

    /** The known strategies of a host; empty when none. */
    public List<IConnStrategy> getConnStrategyListByHost(String host) {
        List<IConnStrategy> list = strategies.get(host);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
