/*
 * Runs a one-shot probe of the given ICE servers before joining. A throwaway peer connection with
 * a data channel makes an offer, and setting that offer as the local description starts candidate
 * gathering. Each candidate is then filed by its type as a public address, a relay with its
 * elapsed time, or the first host address. Gathering completion, an offer failure or the 3 s timer
 * each call finish. The mDone flag, kept under this object's lock, lets only the first of them
 * report. finish copies the lists, sorts relays by time, calls the handler, then shuts the timer
 * and disposes the connection and factory.
 */
package com.obravex.mediasdk.connection;

import android.content.Context;
import android.os.SystemClock;

import com.obravex.mediasdk.log.AMRTCLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Finds, before joining, which of the given ICE servers work from here: gathers candidates through
 * all of them once and sorts what comes back into this device's public addresses (server
 * reflexive candidates), the relays with the time each took, and the first local address. The
 * handler is told once, when gathering completes or after 3 s, with what was found by then.
 */
public class AMRTCMediaLocalTurnDetect implements PeerConnection.Observer {
    private static final String TAG = "AMRTCMediaLocalTurnDetect";
    /**
     * Milliseconds after the offer is requested before finish reports whatever was gathered by
     * then.
     */
    private static final int DETECT_TIMEOUT = 3000;

    private final AMRTCDetectCompletionHandler mHandler;
    private final List<AMRTCDetectPublicInfo> mPublicInfos = new ArrayList<>();
    private final List<AMRTCDetectRelayInfo> mRelayInfos = new ArrayList<>();
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor();
    private PeerConnectionFactory mFactory;
    private PeerConnection mPeerConnection;
    private String mLocalIp;
    /**
     * Base for each relay's rtt, so a relay's time counts from the start call, not from when the
     * offer was set.
     */
    private long mStartTime;
    /**
     * Set by the first finish; from then on candidates are ignored and later finish calls return
     * at once.
     */
    private boolean mDone;

    public AMRTCMediaLocalTurnDetect(Context context, AMRTCDetectCompletionHandler handler) {
        mHandler = handler;
    }

    /**
     * Call this once per instance: mDone is never cleared, so candidates and reports of a second
     * run would be dropped.
     */
    public synchronized void detectLocalTurnServerWithIceServices(List<AMRTCIceServer> iceServers) {
        List<PeerConnection.IceServer> servers = new ArrayList<>();
        for (AMRTCIceServer server : iceServers) {
            servers.add(new PeerConnection.IceServer(server.url, server.username, server.credential));
        }
        mStartTime = SystemClock.elapsedRealtime();
        mFactory = new PeerConnectionFactory();
        mPeerConnection = mFactory.createPeerConnection(new PeerConnection.RTCConfiguration(servers), this);
        // The data channel gives the offer a section to negotiate, so gathering has something to
        // collect candidates for.
        mPeerConnection.createDataChannel("detect", new DataChannel.Init());
        mPeerConnection.createOffer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sdp) {
                // Setting the local description is what starts ICE gathering; this same observer
                // gets the result, so onSetFailure covers this step.
                mPeerConnection.setLocalDescription(this, sdp);
            }

            @Override
            public void onSetSuccess() {
            }

            @Override
            public void onCreateFailure(String error) {
                AMRTCLogger.warn(TAG, "create offer failed " + error);
                finish();
            }

            @Override
            public void onSetFailure(String error) {
                AMRTCLogger.warn(TAG, "set offer failed " + error);
                finish();
            }
        }, new MediaConstraints());
        // The timeout covers servers that never answer: finish runs on the timer thread after 3000
        // ms unless an earlier finish already set mDone.
        mTimer.schedule(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, DETECT_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void onIceCandidate(IceCandidate candidate) {
        // candidate:<foundation> <component> <protocol> <priority> <ip> <port> typ <type> ...
        String[] parts = candidate.sdp.split(" ");
        if (parts.length < 8 || mDone) {
            return;
        }
        // For "candidate:1 1 udp 2122 A 54321 typ srflx ...", parts[4] is A, parts[5] is 54321 and
        // parts[7] is srflx; a line with fewer than eight fields has no type and was skipped
        // above.
        String ip = parts[4];
        int port;
        try {
            // An unreadable port drops the whole candidate rather than storing it without a port.
            port = Integer.parseInt(parts[5]);
        } catch (NumberFormatException e) {
            return;
        }
        switch (parts[7]) {
            case "host":
                // Only the first host candidate is kept; later local addresses, such as those of
                // another interface, are ignored.
                if (mLocalIp == null) {
                    mLocalIp = ip;
                }
                break;
            case "srflx":
                // serverUrl ties each public address to the ICE server that produced it.
                mPublicInfos.add(new AMRTCDetectPublicInfo(candidate.serverUrl, ip, port));
                break;
            case "relay":
                // With a start at 1000 ms and this candidate at 1450 ms, the relay records an rtt
                // of 450.
                mRelayInfos.add(new AMRTCDetectRelayInfo(candidate.serverUrl, ip, port,
                        SystemClock.elapsedRealtime() - mStartTime));
                break;
            // Peer reflexive and other types carry nothing this probe reports.
            default:
                break;
        }
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        // Only COMPLETE ends the probe; the other gathering states are left to the timer.
        if (newState == PeerConnection.IceGatheringState.COMPLETE) {
            finish();
        }
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
    }

    @Override
    public void onAddStream(MediaStream stream) {
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
    }

    private void finish() {
        List<AMRTCDetectPublicInfo> publicInfos;
        List<AMRTCDetectRelayInfo> relayInfos;
        String localIp;
        // Claiming mDone and copying the lists in one locked step means only one caller reports,
        // and it hands over lists that later candidates cannot change.
        synchronized (this) {
            if (mDone) {
                return;
            }
            mDone = true;
            publicInfos = new ArrayList<>(mPublicInfos);
            relayInfos = new ArrayList<>(mRelayInfos);
            localIp = mLocalIp;
        }
        // Relays are sorted by rtt, smallest first, so the relay that answered first is at index
        // 0; equal times keep gathering order because Collections.sort is stable.
        Collections.sort(relayInfos, new Comparator<AMRTCDetectRelayInfo>() {
            @Override
            public int compare(AMRTCDetectRelayInfo o1, AMRTCDetectRelayInfo o2) {
                return Long.compare(o1.rtt, o2.rtt);
            }
        });
        AMRTCLogger.info(TAG, "detect done public:" + publicInfos.size() + " relay:" + relayInfos.size()
                + " local:" + localIp);
        // The handler runs outside this object's lock, on whichever thread finished: the timer, a
        // gathering callback or the offer observer.
        mHandler.onDetectComplete(publicInfos, relayInfos, localIp);
        // With the default shutdown policy the timeout task may still fire, but it finds mDone set
        // and returns.
        mTimer.shutdown();
        if (mPeerConnection != null) {
            mPeerConnection.dispose();
        }
        if (mFactory != null) {
            mFactory.dispose();
        }
    }
}
