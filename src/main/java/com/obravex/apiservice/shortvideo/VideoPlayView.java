/*
 * Declares a view that binds to a SimpleVideoController and supplies its Surface asynchronously
 * through OnSurfaceAvailableListener instead of returning it. It also answers pause, playing and
 * lock queries and supports release.
 */
package com.obravex.apiservice.shortvideo;

import android.view.Surface;
import android.view.ViewGroup;

public interface VideoPlayView {
    void setVideoController(SimpleVideoController controller);

    interface OnSurfaceAvailableListener {
        void onSurfaceAvailable(Surface surface);
    }

    void getSurfaceToShow(OnSurfaceAvailableListener listener);

    void pause();

    boolean isPlaying();

    OnPlayStateListener getPlayStateListener();

    ViewGroup getContentView();

    boolean isStateLocked();

    void release();
}
