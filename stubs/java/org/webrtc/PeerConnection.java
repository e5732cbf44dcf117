// Stand-in for WebRTC's org.webrtc.PeerConnection (the app's private WebRTC fork). It writes and
// reads session descriptions for real: offers and answers list its local streams' tracks (msid and
// ssrc lines, an FID group per video track, ICE credentials), and a remote description's msid lines
// become remote streams (onAddStream / onRemoveStream). Gathering yields only host candidates of
// this machine's interfaces (no STUN or TURN traffic), and ICE counts as connected once both
// descriptions are set and the remote one carries ICE credentials, failed otherwise. No media flows.
package org.webrtc;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Unlike WebRTC, no ICE checks, DTLS or media run; ICE and data channel states follow only from
 * the descriptions set.
 */
public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public interface Observer {
        void onIceConnectionChange(IceConnectionState newState);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final Random RANDOM = new Random();

    private final ScheduledExecutorService thread;
    private final Observer observer;
    private final List<MediaStream> localStreams = new CopyOnWriteArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private final List<DataChannel> dataChannels = new CopyOnWriteArrayList<>();
    private final Map<String, Long> ssrcs = new LinkedHashMap<>();
    private final long sessionId = Math.abs(RANDOM.nextLong());
    private final String cname = token(16);
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;
    private int sdpVersion;
    private String ufrag = token(4);
    private String pwd = token(24);
    private String gatheredUfrag;
    private String connectedKey;

    /**
     * The configuration is ignored, so no ICE server is contacted; WebRTC gathers server-reflexive
     * and relay candidates from it.
     */
    PeerConnection(ScheduledExecutorService thread, RTCConfiguration config, Observer observer) {
        this.thread = thread;
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return !localStreams.contains(stream) && localStreams.add(stream);
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel();
        dataChannels.add(channel);
        return channel;
    }

    public void createOffer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                if (signalingState == SignalingState.CLOSED) {
                    sdpObserver.onCreateFailure("peer connection is closed");
                    return;
                }
                if (constraints != null && constraints.isTrue("IceRestart")) {
                    ufrag = token(4);
                    pwd = token(24);
                }
                // OfferToReceiveAudio/Video are not read: audio and video are always offered, data
                // once a channel exists; WebRTC derives sections from tracks and those
                // constraints.
                boolean data = !dataChannels.isEmpty();
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                        write(true, true, true, data)));
            }
        });
    }

    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(new Runnable() {
            @Override
            public void run() {
                if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                    sdpObserver.onCreateFailure("no remote offer to answer, state " + signalingState);
                    return;
                }
                // A substring test on the whole offer picks sections, always written in audio,
                // video, data order; WebRTC answers in the offer's order.
                String remote = remoteDescription.description;
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                        write(false, remote.contains("m=audio"), remote.contains("m=video"),
                                remote.contains("m=application"))));
            }
        });
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                SignalingState next = next(sdp.type, true);
                if (next == null) {
                    sdpObserver.onSetFailure("can't set local " + sdp.type.canonicalForm() + " in state " + signalingState);
                    return;
                }
                localDescription = sdp;
                signalingState = next;
                String localUfrag = attribute(sdp.description, "a=ice-ufrag:");
                sdpObserver.onSetSuccess();
                // Candidates are reported at once, inside this task after onSetSuccess, while
                // WebRTC gathers asynchronously; gathering reruns only when the local ufrag
                // changes, as after IceRestart.
                if (localUfrag != null && !localUfrag.equals(gatheredUfrag)) {
                    gather(localUfrag);
                }
                checkIce();
            }
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                SignalingState next = next(sdp.type, false);
                if (next == null || sdp.description == null) {
                    sdpObserver.onSetFailure("can't set remote " + sdp.type.canonicalForm() + " in state " + signalingState);
                    return;
                }
                remoteDescription = sdp;
                signalingState = next;
                updateRemoteStreams(sdp.description);
                sdpObserver.onSetSuccess();
                checkIce();
            }
        });
    }

    /**
     * The track argument is ignored and nothing is measured: one candidate-pair report of state
     * names plus one ssrc report per track, unlike WebRTC's measured stats.
     */
    public void getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
        post(new Runnable() {
            @Override
            public void run() {
                double now = System.currentTimeMillis();
                List<StatsReport> reports = new ArrayList<>();
                reports.add(new StatsReport("Conn-0", "googCandidatePair", now, new StatsReport.Value[]{
                        new StatsReport.Value("googActiveConnection", String.valueOf(iceState == IceConnectionState.CONNECTED)),
                        new StatsReport.Value("iceConnectionState", iceState.name()),
                        new StatsReport.Value("signalingState", signalingState.name())}));
                for (MediaStream stream : localStreams) {
                    tracks(reports, stream, "send", now);
                }
                synchronized (remoteStreams) {
                    for (MediaStream stream : remoteStreams.values()) {
                        tracks(reports, stream, "recv", now);
                    }
                }
                statsObserver.onComplete(reports.toArray(new StatsReport[0]));
            }
        });
    }

    /**
     * Closing is queued, so states still read open right after this returns; WebRTC closes
     * synchronously.
     */
    public void close() {
        post(new Runnable() {
            @Override
            public void run() {
                if (signalingState == SignalingState.CLOSED) {
                    return;
                }
                signalingState = SignalingState.CLOSED;
                for (DataChannel channel : dataChannels) {
                    channel.setState(DataChannel.State.CLOSED);
                }
                setIce(IceConnectionState.CLOSED);
            }
        });
    }

    public void dispose() {
        // Local streams are forgotten but not disposed, unlike WebRTC; the queued close may run
        // after they are cleared.
        close();
        localStreams.clear();
    }

    private void post(Runnable runnable) {
        try {
            thread.execute(runnable);
        } catch (RejectedExecutionException e) {
            // the factory was disposed: nothing runs any more
        }
    }

    /**
     * A local PRANSWER counts as a final answer and returns to STABLE, as this enum lacks WebRTC's
     * HAVE_LOCAL_PRANSWER.
     */
    private SignalingState next(SessionDescription.Type type, boolean local) {
        SignalingState s = signalingState;
        if (s == SignalingState.CLOSED) {
            return null;
        }
        if (type == SessionDescription.Type.OFFER) {
            if (local) {
                return s == SignalingState.STABLE || s == SignalingState.HAVE_LOCAL_OFFER ? SignalingState.HAVE_LOCAL_OFFER : null;
            }
            return s == SignalingState.STABLE || s == SignalingState.HAVE_REMOTE_OFFER ? SignalingState.HAVE_REMOTE_OFFER : null;
        }
        if (local) {
            return s == SignalingState.HAVE_REMOTE_OFFER ? SignalingState.STABLE : null;
        }
        if (s != SignalingState.HAVE_LOCAL_OFFER && s != SignalingState.HAVE_REMOTE_PRANSWER) {
            return null;
        }
        return type == SessionDescription.Type.PRANSWER ? SignalingState.HAVE_REMOTE_PRANSWER : SignalingState.STABLE;
    }

    /**
     * Only Opus and VP8 with RTX are listed and there is no a=fingerprint line; WebRTC offers its
     * full codec set and a DTLS fingerprint.
     */
    private String write(boolean offer, boolean audio, boolean video, boolean data) {
        List<String> mids = new ArrayList<>();
        StringBuilder body = new StringBuilder();
        if (audio) {
            mids.add("audio");
            section(body, offer, "audio", "111", true);
            body.append("a=rtpmap:111 opus/48000/2\r\n")
                    .append("a=rtcp-fb:111 transport-cc\r\n")
                    .append("a=fmtp:111 minptime=10;useinbandfec=1\r\n");
            for (MediaStream stream : localStreams) {
                for (AudioTrack track : stream.audioTracks) {
                    ssrc(body, ssrc(track.id()), stream.getId(), track.id());
                }
            }
        }
        if (video) {
            mids.add("video");
            section(body, offer, "video", "96 97", true);
            body.append("a=rtpmap:96 VP8/90000\r\n")
                    .append("a=rtcp-fb:96 nack\r\n")
                    .append("a=rtcp-fb:96 nack pli\r\n")
                    .append("a=rtpmap:97 rtx/90000\r\n")
                    .append("a=fmtp:97 apt=96\r\n");
            for (MediaStream stream : localStreams) {
                for (VideoTrack track : stream.videoTracks) {
                    long main = ssrc(track.id());
                    long rtx = ssrc(track.id() + "_rtx");
                    body.append("a=ssrc-group:FID ").append(main).append(' ').append(rtx).append("\r\n");
                    ssrc(body, main, stream.getId(), track.id());
                    ssrc(body, rtx, stream.getId(), track.id());
                }
            }
        }
        if (data) {
            mids.add("data");
            section(body, offer, "application", "5000", false);
            body.append("a=sctpmap:5000 webrtc-datachannel 1024\r\n");
        }
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n")
                .append("o=- ").append(sessionId).append(' ').append(++sdpVersion).append(" IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n")
                .append("a=group:BUNDLE");
        for (String mid : mids) {
            sdp.append(' ').append(mid);
        }
        sdp.append("\r\na=msid-semantic: WMS");
        for (MediaStream stream : localStreams) {
            sdp.append(' ').append(stream.getId());
        }
        return sdp.append("\r\n").append(body).toString();
    }

    private void section(StringBuilder body, boolean offer, String media, String formats, boolean rtp) {
        body.append("m=").append(media).append(" 9 UDP/TLS/RTP/SAVPF ").append(formats).append("\r\n")
                .append("c=IN IP4 0.0.0.0\r\n")
                .append("a=ice-ufrag:").append(ufrag).append("\r\n")
                .append("a=ice-pwd:").append(pwd).append("\r\n")
                .append("a=setup:").append(offer ? "actpass" : "active").append("\r\n")
                .append("a=mid:").append(media.equals("application") ? "data" : media).append("\r\n");
        if (rtp) {
            body.append("a=sendrecv\r\n").append("a=rtcp-mux\r\n");
        }
    }

    private void ssrc(StringBuilder body, long ssrc, String streamId, String trackId) {
        body.append("a=ssrc:").append(ssrc).append(" cname:").append(cname).append("\r\n")
                .append("a=ssrc:").append(ssrc).append(" msid:").append(streamId).append(' ').append(trackId).append("\r\n");
    }

    private long ssrc(String key) {
        Long ssrc = ssrcs.get(key);
        if (ssrc == null) {
            ssrc = (long) (RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1);
            ssrcs.put(key, ssrc);
        }
        return ssrc;
    }

    private void updateRemoteStreams(String description) {
        Map<String, Set<String>> audio = new LinkedHashMap<>();
        Map<String, Set<String>> video = new LinkedHashMap<>();
        String media = "";
        for (String line : description.split("\r\n|\n")) {
            if (line.startsWith("m=")) {
                media = line.substring(2).split(" ")[0];
                continue;
            }
            String msid = null;
            if (line.startsWith("a=msid:")) {
                msid = line.substring("a=msid:".length());
            } else if (line.startsWith("a=ssrc:") && line.contains(" msid:")) {
                msid = line.substring(line.indexOf(" msid:") + " msid:".length());
            }
            if (msid == null) {
                continue;
            }
            String[] ids = msid.trim().split(" ");
            if (ids[0].isEmpty() || ids[0].equals("-")) {
                continue;
            }
            Map<String, Set<String>> target = media.equals("video") ? video : media.equals("audio") ? audio : null;
            if (target == null) {
                continue;
            }
            Set<String> tracks = target.get(ids[0]);
            if (tracks == null) {
                tracks = new LinkedHashSet<>();
                target.put(ids[0], tracks);
            }
            tracks.add(ids.length > 1 ? ids[1] : ids[0] + "_" + media);
        }
        Set<String> ids = new LinkedHashSet<>(audio.keySet());
        ids.addAll(video.keySet());
        List<MediaStream> added = new ArrayList<>();
        List<MediaStream> removed = new ArrayList<>();
        synchronized (remoteStreams) {
            for (String id : new ArrayList<>(remoteStreams.keySet())) {
                if (!ids.contains(id)) {
                    removed.add(remoteStreams.remove(id));
                }
            }
            for (String id : ids) {
                // A known stream keeps its first tracks; WebRTC adds or removes a remote stream's
                // tracks as descriptions change.
                if (remoteStreams.containsKey(id)) {
                    continue;
                }
                MediaStream stream = new MediaStream(id);
                for (String track : get(audio, id)) {
                    stream.addTrack(new AudioTrack(track));
                }
                for (String track : get(video, id)) {
                    stream.addTrack(new VideoTrack(track));
                }
                remoteStreams.put(id, stream);
                added.add(stream);
            }
        }
        for (MediaStream stream : removed) {
            observer.onRemoveStream(stream);
            stream.dispose();
        }
        for (MediaStream stream : added) {
            observer.onAddStream(stream);
        }
    }

    private static Set<String> get(Map<String, Set<String>> map, String id) {
        Set<String> set = map.get(id);
        return set == null ? Collections.<String>emptySet() : set;
    }

    private void gather(String localUfrag) {
        gatheredUfrag = localUfrag;
        setGathering(IceGatheringState.GATHERING);
        int foundation = 1;
        for (String ip : hostAddresses()) {
            // Ports are random with nothing listening, and every candidate claims sdpMid audio,
            // index 0, component 1; WebRTC reports sockets it actually bound.
            int port = 10000 + RANDOM.nextInt(50000);
            observer.onIceCandidate(new IceCandidate("audio", 0, "candidate:" + foundation++ + " 1 udp 2122260223 "
                    + ip + " " + port + " typ host generation 0 ufrag " + localUfrag, ""));
        }
        setGathering(IceGatheringState.COMPLETE);
    }

    private void setGathering(IceGatheringState state) {
        observer.onIceGatheringChange(state);
    }

    private static List<String> hostAddresses() {
        List<String> result = new ArrayList<>();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        result.add(address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces to list
        }
        if (result.isEmpty()) {
            result.add("127.0.0.1");
        }
        return result;
    }

    /**
     * No connectivity check runs: once both descriptions are set and signaling is STABLE, ICE goes
     * CHECKING then CONNECTED 20 ms later, or FAILED at once without a remote a=ice-ufrag;
     * COMPLETED and DISCONNECTED never occur, unlike WebRTC.
     */
    private void checkIce() {
        if (localDescription == null || remoteDescription == null || signalingState != SignalingState.STABLE) {
            return;
        }
        String remoteUfrag = attribute(remoteDescription.description, "a=ice-ufrag:");
        if (remoteUfrag == null) {
            setIce(IceConnectionState.FAILED);
            for (DataChannel channel : dataChannels) {
                channel.setState(DataChannel.State.CLOSED);
            }
            return;
        }
        String key = gatheredUfrag + ":" + remoteUfrag;
        if (key.equals(connectedKey) && iceState == IceConnectionState.CONNECTED) {
            return;
        }
        connectedKey = key;
        setIce(IceConnectionState.CHECKING);
        thread.schedule(new Runnable() {
            @Override
            public void run() {
                if (signalingState == SignalingState.CLOSED || !key.equals(connectedKey)) {
                    return;
                }
                setIce(IceConnectionState.CONNECTED);
                for (DataChannel channel : dataChannels) {
                    channel.setState(DataChannel.State.OPEN);
                }
            }
        }, 20, TimeUnit.MILLISECONDS);
    }

    private void setIce(IceConnectionState state) {
        if (iceState == state) {
            return;
        }
        iceState = state;
        observer.onIceConnectionChange(state);
    }

    private void tracks(List<StatsReport> reports, MediaStream stream, String direction, double now) {
        List<MediaStreamTrack> tracks = new ArrayList<>();
        tracks.addAll(stream.audioTracks);
        tracks.addAll(stream.videoTracks);
        for (MediaStreamTrack track : tracks) {
            reports.add(new StatsReport("ssrc_" + track.id() + "_" + direction, "ssrc", now, new StatsReport.Value[]{
                    new StatsReport.Value("googTrackId", track.id()),
                    new StatsReport.Value("mediaType", track.kind()),
                    new StatsReport.Value("streamId", stream.getId()),
                    new StatsReport.Value("enabled", String.valueOf(track.enabled()))}));
        }
    }

    private static String attribute(String sdp, String prefix) {
        for (String line : sdp.split("\r\n|\n")) {
            if (line.startsWith(prefix)) {
                return line.substring(prefix.length()).trim();
            }
        }
        return null;
    }

    private static String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return builder.toString();
    }
}
