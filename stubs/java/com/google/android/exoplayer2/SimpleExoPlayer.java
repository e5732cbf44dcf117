// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served here: the player
// the live viewer uses. prepare() loads the HLS playlist over HTTP (on its own thread) and reports
// buffering, then ready (with a first "frame") when it is a playlist, or a source error when it
// can't be loaded. It decodes and renders nothing.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Prepare reads the playlist on a new thread and posts results to the main looper, dropping those
 * from an earlier prepare or after release.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private volatile int state = STATE_IDLE;
    private volatile boolean playWhenReady;
    private volatile boolean released;
    private int videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private int loads;

    SimpleExoPlayer(Context context) {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (state == STATE_READY) {
            changeState(STATE_READY);
        }
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        final int load = ++loads;
        changeState(STATE_BUFFERING);
        Thread loader = new Thread(() -> {
            try {
                String playlist = read(mediaSource);
                // Only the playlist's opening tag is checked; no segments are fetched, unlike
                // ExoPlayer, which goes on to load media.
                if (!playlist.startsWith("#EXTM3U")) {
                    throw new IOException("Not an HLS playlist: " + mediaSource.getUri());
                }
                main.post(() -> {
                    if (released || load != loads) {
                        return;
                    }
                    changeState(STATE_READY);
                    if (playWhenReady) {
                        for (VideoListener listener : videoListeners) {
                            listener.onRenderedFirstFrame();
                        }
                    }
                });
            } catch (IOException e) {
                main.post(() -> {
                    if (released || load != loads) {
                        return;
                    }
                    // The drop to idle reaches no onPlayerStateChanged, unlike ExoPlayer, which
                    // reports it along with the error.
                    state = STATE_IDLE;
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(ExoPlaybackException.createForSource(e));
                    }
                });
            }
        }, "exoplayer-load");
        loader.setDaemon(true);
        loader.start();
    }

    @Override
    public void release() {
        released = true;
        state = STATE_IDLE;
        listeners.clear();
        videoListeners.clear();
    }

    private void changeState(int newState) {
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    private static String read(MediaSource source) throws IOException {
        URL url = new URL(source.getUri().toString());
        DataSource.Factory factory = source instanceof HlsMediaSource ? ((HlsMediaSource) source).getDataSourceFactory() : null;
        HttpURLConnection connection = factory != null ? factory.open(url) : (HttpURLConnection) url.openConnection();
        try {
            // Any status but 200 fails here, while ExoPlayer's HTTP source accepts every 2xx code.
            if (connection.getResponseCode() != 200) {
                throw new IOException("Response code " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
