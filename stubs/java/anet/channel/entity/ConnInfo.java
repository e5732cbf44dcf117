package anet.channel.entity;

import anet.channel.strategy.IConnStrategy;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class ConnInfo {
    public final String host;
    public final String seq;
    public final IConnStrategy strategy;

    public ConnInfo(String host, String seq, IConnStrategy strategy) {
        this.host = host;
        this.seq = seq;
        this.strategy = strategy;
    }
}
