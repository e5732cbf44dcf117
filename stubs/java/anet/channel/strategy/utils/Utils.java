package anet.channel.strategy.utils;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class Utils {
    /** Whether the text is an IPv6 address literal. */
    public static boolean b(String host) {
        if (host == null || host.indexOf(':') < 0) {
            return false;
        }
        try {
            return java.net.InetAddress.getByName(host) instanceof java.net.Inet6Address;
        } catch (Exception e) {
            return false;
        }
    }
}
