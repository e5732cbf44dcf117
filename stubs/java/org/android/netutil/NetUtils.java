package org.android.netutil;

import java.net.InetAddress;

/* Stand-in for the network diagnosis library (org.android.netutil): only the members NetworkDetector calls. */
public class NetUtils {
    /** The default gateway towards the target: not readable here, so empty. */
    public static String getDefaultGateway(String target) {
        return "";
    }

    /** The next hop at the given distance towards host: the host itself if it is reachable within ttl hops, else empty. */
    public static String getPreferNextHop(String host, int ttl) {
        try {
            InetAddress address = InetAddress.getByName(host);
            return address.isReachable(null, ttl, 1000) ? address.getHostAddress() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
