package org.android.spdy;

import android.content.Context;

/* Stand-in for the Tnet SPDY library (org.android.spdy): only the members NetworkDetector calls. */
public class SpdyAgent {
    private static SpdyAgent instance;
    private SpdyAgent() {
    }

    /** The one agent, made on the first call. */
    public static synchronized SpdyAgent getInstance(Context context, SpdyVersion version, SpdySessionKind kind) {
        if (instance == null) {
            instance = new SpdyAgent();
        }
        return instance;
    }
}
