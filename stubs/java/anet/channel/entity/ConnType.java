package anet.channel.entity;

import anet.channel.strategy.ConnProtocol;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class ConnType {
    private final String name;

    private ConnType(String name) {
        this.name = name;
    }

    /** The connection type for a protocol, or null when the protocol has none. */
    public static ConnType a(ConnProtocol protocol) {
        if (protocol == null || protocol.protocol == null) {
            return null;
        }
        String name = protocol.protocol.toLowerCase();
        switch (name) {
            case "http":
            case "https":
            case "http2":
            case "spdy":
            case "quic":
                return new ConnType(name);
            default:
                return null;
        }
    }

    /** Whether the connection runs over TLS. */
    public boolean f() {
        return !"http".equals(name);
    }
}
