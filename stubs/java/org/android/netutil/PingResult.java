package org.android.netutil;

/* Stand-in for the network diagnosis library (org.android.netutil): only the members NetworkDetector calls. */
public class PingResult {
    public int seq;
    public int hop;
    /** Round-trip time in ms; negative on timeout. */
    public double rtt;
}
