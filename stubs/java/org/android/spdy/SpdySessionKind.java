package org.android.spdy;

/* Stand-in for the Tnet SPDY library (org.android.spdy): only the members NetworkDetector calls. */
public enum SpdySessionKind {
    NONE_SESSION, SSSL_0RTT_HTTP2
}
