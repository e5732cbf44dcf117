package anet.channel;

/* Stand-in for the ACCS/awcn network channel SDK (anet.channel): only the members NetworkDetector calls. */
public class AwcnConfig {
    static volatile boolean horseRaceEnable = true;
    static volatile boolean pingEnable = true;
    static volatile boolean networkDetectEnable = true;

    /** Whether horse-race probes run. */
    public static boolean c() {
        return horseRaceEnable;
    }

    /** Whether probes also ping the probed address. */
    public static boolean m() {
        return pingEnable;
    }

    /** Whether network detection runs. */
    public static boolean n() {
        return networkDetectEnable;
    }
}
