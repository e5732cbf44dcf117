package anet.channel.strategy;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public interface IConnStrategy {
    String getIp();

    int getPort();

    ConnProtocol getProtocol();

    int getConnectionTimeout();

    int getReadTimeout();

    int getHeartbeat();

    int getRetryTimes();

    int getIpSource();

    int getIpType();
}
