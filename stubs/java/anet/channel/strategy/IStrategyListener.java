package anet.channel.strategy;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public interface IStrategyListener {
    void onStrategyUpdated(StrategyResultParser.HttpDnsResponse dnsResponse);
}
