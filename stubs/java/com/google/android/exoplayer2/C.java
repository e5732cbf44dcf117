// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served here: the members
// the live viewer calls.
package com.google.android.exoplayer2;

public final class C {
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;

    private C() {
    }
}
