package anet.channel.statist;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class RequestStatistic {
    public String host;
    public String ip;
    public String url;
    public int ret;
    public int statusCode;
}
