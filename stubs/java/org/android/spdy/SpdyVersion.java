package org.android.spdy;

/* Stand-in for the Tnet SPDY library (org.android.spdy): only the members NetworkDetector calls. */
public enum SpdyVersion {
    SPDY2, SPDY3
}
