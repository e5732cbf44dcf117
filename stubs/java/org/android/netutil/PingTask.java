package org.android.netutil;

import java.net.InetAddress;

/* Stand-in for the network diagnosis library (org.android.netutil): only the members NetworkDetector calls. */
public class PingTask {
    private final String host;
    private final int timeout;
    private final int count;
    private String localIp;
    private PingResult[] results;

    /** A ping of host, count times with the given timeout; the size and interval are not used here. */
    public PingTask(String host, int timeout, int count, int size, int interval, Object watcher) {
        this.host = host;
        this.timeout = timeout;
        this.count = count;
    }

    /** Runs the pings once (InetAddress.isReachable) and returns their results; null if the host can't be resolved. */
    public synchronized PingResult[] get() {
        if (results != null) {
            return results;
        }
        InetAddress address;
        try {
            address = InetAddress.getByName(host);
        } catch (Exception e) {
            return null;
        }
        PingResult[] out = new PingResult[count];
        for (int i = 0; i < count; i++) {
            PingResult r = new PingResult();
            r.seq = i + 1;
            long start = System.nanoTime();
            boolean ok;
            try {
                ok = address.isReachable(timeout);
            } catch (Exception e) {
                ok = false;
            }
            r.rtt = ok ? (System.nanoTime() - start) / 1000000.0 : -1;
            out[i] = r;
        }
        try {
            localIp = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception ignored) {
        }
        results = out;
        return out;
    }

    public String getLocalIPStr() {
        return localIp;
    }

    public synchronized void release() {
        results = null;
    }
}
