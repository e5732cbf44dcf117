// Stand-in for WebRTC's org.webrtc.VideoSource (the app's private WebRTC fork): hands the captured
// frames, scaled down to fit the adapted format in either orientation, to the tracks made from it.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    private final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private volatile int maxWidth;
    private volatile int maxHeight;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
        }

        @Override
        public void onCapturerStopped() {
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            VideoFrame out = frame;
            int longSide = Math.max(frame.getRotatedWidth(), frame.getRotatedHeight());
            int shortSide = Math.min(frame.getRotatedWidth(), frame.getRotatedHeight());
            if (maxWidth > 0 && maxHeight > 0 && (longSide > maxWidth || shortSide > maxHeight)) {
                float scale = Math.min((float) maxWidth / longSide, (float) maxHeight / shortSide);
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

    VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    /**
     * The frame rate is ignored in this stub; WebRTC also drops frames to keep the source at or
     * under fps.
     */
    public void adaptOutputFormat(int width, int height, int fps) {
        maxWidth = Math.max(width, height);
        maxHeight = Math.min(width, height);
        if (maxWidth == 0) {
            maxHeight = 0;
        }
    }

    void addTrack(VideoTrack track) {
        tracks.add(track);
    }

    /**
     * Only forgets the tracks here; WebRTC's dispose also frees the native source.
     */
    public void dispose() {
        tracks.clear();
    }
}
