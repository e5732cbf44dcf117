// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served here: the members
// the live viewer calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    void prepare(MediaSource mediaSource);
}
