package anet.channel.statist;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class MtuDetectStat {
    public int mtu;
    public int pingSuccessCount;
    public int pingTimeoutCount;
    public String rtt;
}
