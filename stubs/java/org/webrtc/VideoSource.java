// Stand-in for WebRTC's org.webrtc.VideoSource (the app's private WebRTC fork): hands the captured
// frames, scaled down to the adapted format, to the tracks made from it.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    private final boolean isScreencast;
    private final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private volatile int maxWidth;
    private volatile int maxHeight;
    private volatile boolean running;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            running = success;
        }

        @Override
        public void onCapturerStopped() {
            running = false;
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            VideoFrame out = frame;
            if (maxWidth > 0 && maxHeight > 0
                    && (frame.getRotatedWidth() > maxWidth || frame.getRotatedHeight() > maxHeight)) {
                float scale = Math.min((float) maxWidth / frame.getRotatedWidth(),
                        (float) maxHeight / frame.getRotatedHeight());
                int w = Math.round(frame.getRotatedWidth() * scale);
                int h = Math.round(frame.getRotatedHeight() * scale);
                out = frame.getRotation() % 180 == 0
                        ? new VideoFrame(w, h, frame.getRotation(), frame.getTimestampNs())
                        : new VideoFrame(h, w, frame.getRotation(), frame.getTimestampNs());
            }
            for (VideoTrack track : tracks) {
                track.deliver(out);
            }
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void adaptOutputFormat(int width, int height, int fps) {
        maxWidth = Math.max(width, height);
        maxHeight = Math.min(width, height);
        if (maxWidth == 0) {
            maxHeight = 0;
        }
    }

    public boolean isScreencast() {
        return isScreencast;
    }

    public boolean isRunning() {
        return running;
    }

    void addTrack(VideoTrack track) {
        tracks.add(track);
    }

    public void dispose() {
        tracks.clear();
    }
}
