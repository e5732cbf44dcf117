package anet.channel.strategy;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class StrategyResultParser {

    /** A port and protocol with its timeouts. */
    public static class Aisles {
        public int a;
        public String b;
        public int c;
        public int d;
    }

    /** An address to probe with its aisle and path. */
    public static class Strategy {
        public String a;
        public Aisles b;
        public String c;
    }

    /** A horse-race task: a host and the strategies to race. */
    public static class HrTask {
        public String a;
        public Strategy[] b;
    }

    public static class HttpDnsResponse {
        public HrTask[] c;
    }
}
