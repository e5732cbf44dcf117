// Stand-in for WebRTC's org.webrtc.PeerConnectionFactory (the app's private WebRTC fork): makes
// streams, tracks, sources and peer connections; one signalling thread runs their callbacks. It
// processes no audio, so an AEC dump only remembers its file.
package org.webrtc;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class PeerConnectionFactory {
    private final ScheduledExecutorService signalingThread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "webrtc-signaling");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile String aecDumpPath;

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
                                               PeerConnection.Observer observer) {
        return new PeerConnection(signalingThread, rtcConfig, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    /**
     * The constraints are ignored here, unlike WebRTC, where they set the source's audio
     * processing.
     */
    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    /**
     * The source is ignored here; WebRTC builds the track on it.
     */
    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        source.addTrack(track);
        return track;
    }

    public boolean startAecDump(String filePath, int fileSizeLimitBytes) {
        aecDumpPath = filePath;
        return true;
    }

    public void stopAecDump() {
        aecDumpPath = null;
    }

    public String getAecDumpPath() {
        return aecDumpPath;
    }

    public void dispose() {
        signalingThread.shutdown();
    }
}
