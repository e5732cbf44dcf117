package anet.channel.statist;

import anet.channel.strategy.StrategyResultParser;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class HorseRaceStat {
    public String host;
    public String ip;
    public int port;
    public String protocol;
    public String path;
    public long connTime;
    public int connRet;
    public int connErrorCode;
    public long reqTime;
    public int reqRet;
    public int reqErrorCode;
    public int pingSuccessCount;
    public int pingTimeoutCount;
    public String localIP;

    public HorseRaceStat(String host, StrategyResultParser.Strategy strategy) {
        this.host = host;
        if (strategy != null) {
            ip = strategy.a;
            path = strategy.c;
            if (strategy.b != null) {
                port = strategy.b.a;
                protocol = strategy.b.b;
            }
        }
    }
}
