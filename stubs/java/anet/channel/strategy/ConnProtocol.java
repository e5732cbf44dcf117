package anet.channel.strategy;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class ConnProtocol {
    public final String protocol;

    private ConnProtocol(String protocol) {
        this.protocol = protocol;
    }

    public static ConnProtocol valueOf(StrategyResultParser.Aisles aisles) {
        return aisles == null ? null : new ConnProtocol(aisles.b);
    }

    @Override
    public String toString() {
        return protocol;
    }
}
