/*
 * Drives one media session by joining a signalling connection and a WebRTC peer connection, with
 * all session state handled on one single-thread scheduled executor. Signalling and
 * peer-connection callbacks arrive on other threads and are posted onto that executor, where they
 * update the shared fields (peer connection, negotiation queue, stream maps, flags) without locks.
 * Offers go through a queue: negotiate adds one, and nextNegotiation starts it once the channel is
 * registered and nothing is in flight. The chain createOffer → setLocalOffer → sendOffer →
 * setRemote with the answer then frees the slot for the next. disconnect sets mClosed first, which
 * silences later events, then tears down on the executor and shuts it down.
 */
package com.obravex.mediasdk.connection;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obravex.mediasdk.log.AMRTCLogger;
import com.obravex.mediasdk.rtc.AMRTCMediaFactory;
import com.obravex.mediasdk.signal.AMRTCMediaSignalingConnection;
import com.obravex.mediasdk.signal.AMRTCMediaSignalingConnectionCallback;
import com.obravex.mediasdk.stream.AMRTCMediaStream;
import com.obravex.mediasdk.stream.AMRTCMediaStreamEventCallback;
import com.obravex.mediasdk.stream.AMRTCMediaStreamOptions;
import com.obravex.mediasdk.stream.audio.AMRTCAudioManager;
import com.obravex.mediasdk.transport.AMRTCMediaTransport;
import com.obravex.mediasdk.transport.AMRTCMediaTransportState;
import com.obravex.mediasdk.util.ALSdpUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoTrack;

/**
 * One media session with the media server: its signalling connection and its peer connection.
 * <p>
 * Built from bizParams ({"bizInfo":{..}, "rtcWsRegInfo":{"signalingServer", "regInfo",
 * "shouldRegisterBack"}, "iceServices":[{"url","username","credential"}]}), it opens the
 * signalling channel at once. Once the session exists on the server the peer connection is made
 * and Connected is reported; the local stream handed to publishStream then goes out with an
 * invite (client mode) or the server's offer is answered (server mode). Media connecting reports
 * MediaNegotiationSuccess. Remote streams the server announces (info newStream / removeStream)
 * are reported as added or removed, and subscribeStream / unsubscribeStream renegotiate them in
 * or out; their media arriving or leaving reports Subscribed or UnSubscribed. Offers go out one
 * at a time, the invite first, each waiting for the server's answer.
 * <p>
 * Everything runs and reports on the connection's own thread.
 */
public class AMRTCMediaConnection implements AMRTCMediaSignalingConnectionCallback, PeerConnection.Observer {
    private static final String TAG = "AMRTCMediaConnection";
    /**
     * Used as both the initial delay and the period, so the first stats report comes 10 s after
     * startGetStats.
     */
    private static final int STATS_INTERVAL = 10000;
    /**
     * How long ICE may stay DISCONNECTED before MediaNegotiationFailed is reported.
     */
    private static final int ICE_DISCONNECTED_TIMEOUT = 5000;
    /**
     * Limit on connectIceRestart calls since the last ICE CONNECTED. Calls one to three each queue
     * a restart, and a fourth with no connection in between hangs up with 602.
     */
    private static final int MAX_ICE_RESTART_TIMES = 3;
    /**
     * Milliseconds sendOffer waits for an answer before putting the same negotiation back at the
     * head of the queue.
     */
    private static final int NEGOTIATION_TIMEOUT = 15000;
    /**
     * Negotiation types. Only INVITE jumps to the front of the queue, and any type other than
     * SUBSCRIBE or UNSUBSCRIBE is sent as a modify message.
     */
    private static final String INVITE = "invite";
    private static final String SUBSCRIBE = "subscribe";
    private static final String UNSUBSCRIBE = "unsubscribe";
    private static final String MODIFY = "modify";

    private final AMRTCMediaConnectionEventCallback mEventCallback;
    private final AMRTCMediaStreamController mStreamController;
    private final AMRTCMediaConnectionConfig mConfig;
    private final JSONObject mBizInfo;
    /**
     * Filled once, in the constructor, from iceServices.
     */
    private final List<PeerConnection.IceServer> mIceServers = new ArrayList<>();
    private final AMRTCMediaFactory mMediaFactory;
    private final AMRTCMediaTransport mTransport;
    private final AMRTCMediaSignalingConnection mSignaling;
    /**
     * The one thread all posted work and timers run on. Because the plain collections and fields
     * below are touched only here, they need no locks.
     */
    private final ScheduledExecutorService mThread = Executors.newSingleThreadScheduledExecutor();
    /**
     * Remote streams by id, learned from server announcements or from media arriving. It is
     * concurrent because enableAudioOutput and streamVideo read it from the caller's thread.
     */
    private final Map<String, AMRTCMediaStream> mRemoteStreams = new ConcurrentHashMap<>();
    /**
     * Ids subscribed by subscribeStream or whose media arrived unannounced; unsubscribeStream and
     * onRemoveStream take them out.
     */
    private final Set<String> mSubscribed = new HashSet<>();
    /**
     * Ids the server removed while they were still subscribed. Their mRemoteStreams entry is
     * dropped only when their media goes away in onRemoveStream.
     */
    private final Set<String> mRemoved = new HashSet<>();
    /**
     * Offers not yet started; the one in flight is held in mCurrentNegotiation instead.
     */
    private final LinkedList<Negotiation> mNegotiations = new LinkedList<>();
    private PeerConnection mPeerConnection;
    private DataChannel mDataChannel;
    /**
     * Volatile because publishStream writes it on the executor, while setAudioEnable and
     * findStream read it from callers' threads.
     */
    private volatile AMRTCMediaStream mLocalStream;
    /**
     * Set from the moment an offer leaves the queue until one of three things happens: its answer
     * is applied, a step fails, or its timeout requeues it. While it is set, nextNegotiation
     * starts nothing.
     */
    private Negotiation mCurrentNegotiation;
    /**
     * Becomes true once any offer/answer exchange completes, in either direction. Until then only
     * an INVITE may go out, and publishStream uses it to choose INVITE or MODIFY.
     */
    private boolean mInvited;
    /**
     * Set on the first ICE CONNECTED and never cleared. It decides whether a failure hangs up with
     * 601 or only reports MediaNegotiationFailed.
     */
    private boolean mMediaConnected;
    /**
     * Latest ICE state. The DISCONNECTED timer reads it to see whether the connection came back
     * within the timeout.
     */
    private PeerConnection.IceConnectionState mIceState = PeerConnection.IceConnectionState.NEW;
    private int mIceRestartTimes;
    private ScheduledFuture<?> mStatsTimer;
    /**
     * Whether the local microphone tracks are enabled. It starts true only when config has both
     * openMic and audioEnable set.
     */
    private volatile boolean mAudioEnable;
    /**
     * Applied to the audio of remote streams, both existing ones in enableAudioOutput and ones
     * arriving later in onAddStream.
     */
    private volatile boolean mAudioOutputEnable = true;
    /**
     * Set once by disconnect. From then on, posted tasks are skipped, timers do nothing, and
     * events, stream events and hang-ups are dropped.
     */
    private volatile boolean mClosed;

    /**
     * An offer this side sends: its message type, the streams it names and any other body fields.
     */
    private static class Negotiation {
        final String type;
        /**
         * Stream ids for SUBSCRIBE and UNSUBSCRIBE; null for INVITE and MODIFY.
         */
        final List<String> streams;
        /**
         * Extra fields sent with a modify message; null for the subscribe types.
         */
        final JSONObject body;
        /**
         * Adds the IceRestart constraint when the offer is created.
         */
        final boolean iceRestart;

        Negotiation(String type, List<String> streams, JSONObject body, boolean iceRestart) {
            this.type = type;
            this.streams = streams;
            this.body = body;
            this.iceRestart = iceRestart;
        }
    }

    /**
     * @param transport the signalling channel to use, or null for a WebSocket to the
     *                  rtcWsRegInfo server of bizParams
     * @param streamController null receives every remote stream's video
     */
    public AMRTCMediaConnection(AMRTCMediaConnectionEventCallback eventCallback, JSONObject bizParams,
                                AMRTCMediaConnectionConfig config, AMRTCMediaTransport transport,
                                AMRTCMediaStreamController streamController) {
        AMRTCLogger.setLogEnable(config.isLoggerEnable());
        mEventCallback = eventCallback;
        mStreamController = streamController;
        mConfig = config;
        // A null bizParams acts like an empty object, so every lookup below yields its default:
        // empty bizInfo, no ICE servers, and an empty rtcWsRegInfo.
        if (bizParams == null) {
            bizParams = new JSONObject();
        }
        mBizInfo = bizParams.getJSONObject("bizInfo") != null ? bizParams.getJSONObject("bizInfo") : new JSONObject();
        JSONArray iceServices = bizParams.getJSONArray("iceServices");
        if (iceServices != null) {
            for (int i = 0; i < iceServices.size(); i++) {
                JSONObject server = iceServices.getJSONObject(i);
                // Only entries with a non-empty url become ICE servers; username and credential
                // may be null.
                if (server != null && !TextUtils.isEmpty(server.getString("url"))) {
                    mIceServers.add(new PeerConnection.IceServer(server.getString("url"),
                            server.getString("username"), server.getString("credential")));
                }
            }
        }
        mAudioEnable = config.isOpenMic() && config.isAudioEnable();
        mMediaFactory = new AMRTCMediaFactory(config);
        // Without a given transport, one is built from rtcWsRegInfo. A missing block yields a null
        // server, null regInfo and shouldRegisterBack false.
        if (transport == null) {
            JSONObject regInfo = bizParams.getJSONObject("rtcWsRegInfo");
            if (regInfo == null) {
                regInfo = new JSONObject();
            }
            transport = new AMRTCMediaTransport(config.getOkHttpClient(), regInfo.getString("signalingServer"),
                    regInfo.getJSONObject("regInfo"), regInfo.getBooleanValue("shouldRegisterBack"));
        }
        mTransport = transport;
        // Any mode other than server counts as client mode, the same test isClientMode makes.
        boolean clientMode = config.getMediaConnectionMode() != AMRTCMediaConnectionMode.AMRTCMediaConnectionModeServer;
        mSignaling = new AMRTCMediaSignalingConnection(transport, this, clientMode, mBizInfo,
                bizParams.getJSONObject("bizHeader"), config.getClientType());
        // Construction alone starts audio and opens the signalling channel. The peer connection is
        // only made later, in connectSignaling.
        mMediaFactory.getAudioManager().start();
        mSignaling.connect();
    }

    public AMRTCMediaFactory getMediaFactory() {
        return mMediaFactory;
    }

    public AMRTCAudioManager getAudioManager() {
        return mMediaFactory.getAudioManager();
    }

    /**
     * The media session id the create request carried.
     */
    public String getSessionId() {
        // sid takes precedence over mediaSid; the result is null when bizInfo has neither.
        String sid = mBizInfo.getString("sid");
        return sid != null ? sid : mBizInfo.getString("mediaSid");
    }

    // ---- local media

    public void publishStream(final AMRTCMediaStream stream) {
        // Runs on the executor. A call made before signalling connects finds no peer connection,
        // and the stream is dropped with a warning, not queued.
        post(new Runnable() {
            @Override
            public void run() {
                MediaStream mediaStream = stream.getMediaStream();
                if (mPeerConnection == null || mediaStream == null) {
                    AMRTCLogger.warn(TAG, "can't publish " + stream.getStreamId() + ", no connection or media");
                    return;
                }
                // Set before addStream, so even if adding fails, findStream and setAudioEnable
                // treat this as the local stream.
                mLocalStream = stream;
                for (AudioTrack track : mediaStream.audioTracks) {
                    // The new stream's microphone follows the current setting; for example, after
                    // setAudioEnable(false) it starts muted.
                    track.setEnabled(mAudioEnable);
                }
                // If addStream returns false, the method ends here and no offer is queued.
                if (!mPeerConnection.addStream(mediaStream)) {
                    return;
                }
                AMRTCLogger.info(TAG, "publish stream " + stream.getStreamId());
                // In server mode no offer is queued here; the stream is left on the peer
                // connection for the server's offers.
                if (isClientMode()) {
                    // Before the first exchange completes this is an INVITE, which negotiate puts
                    // at the head of the queue; afterwards it is a MODIFY.
                    negotiate(new Negotiation(mInvited ? MODIFY : INVITE, null, new JSONObject(), false));
                }
            }
        });
    }

    public void setAudioEnable(boolean enable) {
        mAudioEnable = enable;
        // Read once into a local, so a publish on the executor can't swap the stream between the
        // null check and the loop.
        AMRTCMediaStream stream = mLocalStream;
        if (stream != null && stream.getMediaStream() != null) {
            for (AudioTrack track : stream.getMediaStream().audioTracks) {
                track.setEnabled(enable);
            }
        }
    }

    public boolean getAudioEnableState() {
        return mAudioEnable;
    }

    public void enableAudioOutput(boolean enable) {
        mAudioOutputEnable = enable;
        // Only streams whose media has arrived have tracks to change. Streams arriving later pick
        // up the flag in onAddStream.
        for (AMRTCMediaStream stream : mRemoteStreams.values()) {
            if (stream.getMediaStream() != null) {
                for (AudioTrack track : stream.getMediaStream().audioTracks) {
                    track.setEnabled(enable);
                }
            }
        }
    }

    /**
     * Null goes back to the automatic output.
     */
    public void changeAudioOutputDevice(AMRTCAudioManager.AudioDevice audioDevice) {
        getAudioManager().selectAudioDevice(audioDevice);
    }

    public boolean isSpeakerEnabled() {
        return getAudioManager().isSpeakerEnabled();
    }

    public void startPlayAudio(String filePath) {
        getAudioManager().startPlayAudio(filePath);
    }

    /**
     * Turns the video of the local or a remote stream on or off; an unknown stream is ignored.
     */
    public void streamVideo(String streamId, boolean enable) {
        // Works for local and remote ids, since findStream checks the local stream first. A stream
        // whose media has not arrived is ignored as well.
        AMRTCMediaStream stream = findStream(streamId);
        if (stream == null || stream.getMediaStream() == null) {
            return;
        }
        for (VideoTrack track : stream.getMediaStream().videoTracks) {
            track.setEnabled(enable);
        }
    }

    public boolean isCameraOpen() {
        return mMediaFactory.isCameraOpen();
    }

    public void startCameraCapture() {
        mMediaFactory.startCameraCapture();
    }

    public void stopCameraCapture() {
        mMediaFactory.stopCameraCapture();
    }

    public int getCurrentVideoInputIndex() {
        return mMediaFactory.getCurrentVideoInputIndex();
    }

    /**
     * A negative index takes the next camera.
     */
    public void changeVideoInputDevice(int index, AMRTCMediaFactory.SwitchDeviceCallBack callBack) {
        mMediaFactory.switchCamera(index, callBack);
    }

    public void openBeautifier(boolean open) {
        mMediaFactory.openBeautifier(open);
    }

    public boolean isBeautifierOpened() {
        return mMediaFactory.isBeautifierOpened();
    }

    public void startAECDump(String filePath, int fileSizeLimitBytes) {
        mMediaFactory.startAecDump(filePath, fileSizeLimitBytes);
    }

    public void stopAECDump() {
        mMediaFactory.stopAecDump();
    }

    public void updateOnlineUsers(int count) {
        mMediaFactory.updateOnlineUsers(count);
    }

    // ---- remote streams

    /**
     * With the subscribe limit on, only the configured stream ids are subscribed.
     */
    public void subscribeStream(final AMRTCMediaStream stream) {
        post(new Runnable() {
            @Override
            public void run() {
                String id = stream.getStreamId();
                List<String> allowed = mConfig.getSubscribeIds();
                // With the limit on, a null list of allowed ids blocks every subscribe.
                if (mConfig.isEnableSubscribeLimit() && (allowed == null || !allowed.contains(id))) {
                    AMRTCLogger.info(TAG, "subscribe limit skips " + id);
                    return;
                }
                // Only an announced stream that is not yet subscribed gets an offer. For example,
                // two calls for id "a" queue one SUBSCRIBE, and a call for an unannounced id
                // queues none.
                if (mRemoteStreams.containsKey(id) && mSubscribed.add(id)) {
                    negotiate(new Negotiation(SUBSCRIBE, Collections.singletonList(id), null, false));
                }
            }
        });
    }

    public void unsubscribeStream(final AMRTCMediaStream stream) {
        post(new Runnable() {
            @Override
            public void run() {
                String id = stream.getStreamId();
                // Only an id in mSubscribed sends an unsubscribe, so repeating the call, or
                // calling it for a stream never subscribed, does nothing.
                if (mSubscribed.remove(id)) {
                    negotiate(new Negotiation(UNSUBSCRIBE, Collections.singletonList(id), null, false));
                }
            }
        });
    }

    /**
     * Asks the server for the high quality layer of this stream.
     */
    public void enableHDVideo(final String streamId) {
        post(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                body.put("hdStreamId", streamId);
                // Sent straight through signalling with no SDP, outside the negotiation queue, so
                // it neither waits for nor holds up an offer in flight.
                mSignaling.sendModifyMessageWithSDP(null, body);
            }
        });
    }

    /**
     * Renegotiates with new ICE credentials. Three restarts in a row that don't connect end the
     * call with 602.
     */
    public void connectIceRestart() {
        post(new Runnable() {
            @Override
            public void run() {
                // Before the first exchange completes there is nothing to restart, so the call is
                // ignored.
                if (mPeerConnection == null || !mInvited) {
                    return;
                }
                if (mIceRestartTimes >= MAX_ICE_RESTART_TIMES) {
                    hangUp(602, "ice restart failed " + mIceRestartTimes + " times");
                    return;
                }
                mIceRestartTimes++;
                // A closed data channel is replaced before the restart offer is created.
                if (mDataChannel != null && mDataChannel.state() == DataChannel.State.CLOSED) {
                    createDataChannel();
                }
                JSONObject body = new JSONObject();
                body.put("iceRestart", true);
                // The restart is flagged twice: in the modify body, and as the IceRestart
                // constraint on the offer.
                negotiate(new Negotiation(MODIFY, null, body, true));
            }
        });
    }

    // ---- stats

    /**
     * Reports the stats every 10 s until disconnect.
     */
    public void startGetStats(final AMRTCStatsGroupListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                // A second call replaces the earlier timer rather than adding one, so only the
                // newest listener gets reports.
                if (mStatsTimer != null) {
                    mStatsTimer.cancel(false);
                }
                // The periodic task runs directly on the executor, not through post, so its own
                // mClosed check is what stops reports until the teardown cancels the timer.
                mStatsTimer = mThread.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (!mClosed) {
                            collectStats(listener);
                        }
                    }
                }, STATS_INTERVAL, STATS_INTERVAL, TimeUnit.MILLISECONDS);
            }
        });
    }

    public void getInstantStatusForMedia(final AMRTCStatsGroupListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                collectStats(listener);
            }
        });
    }

    private void collectStats(final AMRTCStatsGroupListener listener) {
        // Before the peer connection exists, the listener gets null instead of a JSON string.
        if (mPeerConnection == null) {
            listener.onGetStatsGroup(null);
            return;
        }
        // The listener is called from inside the getStats callback, not posted to the executor.
        mPeerConnection.getStats(reports -> {
            JSONArray array = new JSONArray();
            for (StatsReport report : reports) {
                JSONObject values = new JSONObject();
                // Each report becomes {id, type, timestamp, values}, where values is a flat
                // name-to-value map; if a name appears twice, the last value wins.
                for (StatsReport.Value value : report.values) {
                    values.put(value.name, value.value);
                }
                JSONObject item = new JSONObject();
                item.put("id", report.id);
                item.put("type", report.type);
                item.put("timestamp", report.timestamp);
                item.put("values", values);
                array.add(item);
            }
            listener.onGetStatsGroup(array.toJSONString());
        }, null);
    }

    /**
     * Hangs up, closes the signalling channel and releases the media. Nothing is reported after
     * this.
     */
    public void disconnect() {
        // Runs on the caller's thread, and a second call returns at once.
        if (mClosed) {
            return;
        }
        // Set before anything else, so that queued tasks, timers and callbacks arriving during
        // teardown see it and stay silent.
        mClosed = true;
        AMRTCLogger.info(TAG, "disconnect");
        // The hangup goes out before the signalling connection is closed.
        mSignaling.sendHangup();
        mSignaling.disconnect();
        try {
            // Teardown uses execute directly because post would now skip it with mClosed set. It
            // runs after any task queued before it.
            mThread.execute(new Runnable() {
                @Override
                public void run() {
                    if (mStatsTimer != null) {
                        mStatsTimer.cancel(false);
                    }
                    AMRTCMediaStream local = mLocalStream;
                    if (local != null) {
                        local.close();
                    }
                    for (AMRTCMediaStream stream : mRemoteStreams.values()) {
                        stream.stopPlay();
                    }
                    mRemoteStreams.clear();
                    if (mDataChannel != null) {
                        mDataChannel.unregisterObserver();
                        mDataChannel.close();
                        mDataChannel.dispose();
                    }
                    if (mPeerConnection != null) {
                        mPeerConnection.dispose();
                    }
                    mMediaFactory.dispose();
                }
            });
        } finally {
            // After shutdown, tasks already queued still run, the teardown included, while any
            // later post is rejected and swallowed there.
            mThread.shutdown();
        }
    }

    // ---- negotiation

    private boolean isClientMode() {
        return mConfig.getMediaConnectionMode() != AMRTCMediaConnectionMode.AMRTCMediaConnectionModeServer;
    }

    private void negotiate(Negotiation negotiation) {
        // An INVITE goes ahead of anything queued, because nextNegotiation holds every other type
        // until mInvited. For example, a SUBSCRIBE queued before publishStream would otherwise sit
        // at the head and block the INVITE behind it for good.
        if (INVITE.equals(negotiation.type)) {
            mNegotiations.addFirst(negotiation);
        } else {
            mNegotiations.add(negotiation);
        }
        nextNegotiation();
    }

    /**
     * Offers wait while the signalling channel is not registered, since the signalling connection
     * drops what it can't send. In server mode the server offers first, so offers also wait until
     * its invite was answered.
     */
    private void nextNegotiation() {
        // Six conditions hold the queue: closed, no peer connection yet, an offer in flight,
        // nothing queued, or the channel not registered. Each event that lifts one of them calls
        // this method again.
        if (mClosed || mPeerConnection == null || mCurrentNegotiation != null || mNegotiations.isEmpty()
                || mTransport.getCurrentTransportState() != AMRTCMediaTransportState.kAMRTCMediaTransportStateRegistered) {
            return;
        }
        final Negotiation negotiation = mNegotiations.peek();
        // Only the head is checked, so a non-INVITE at the head waits until mInvited; in server
        // mode that comes from answering the server's offer.
        if (!INVITE.equals(negotiation.type) && !mInvited) {
            return;
        }
        // Removed only once it will really be offered, so a held head keeps its place.
        mNegotiations.poll();
        mCurrentNegotiation = negotiation;
        MediaConstraints constraints = new MediaConstraints();
        if (negotiation.iceRestart) {
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
        }
        // The success callback comes from the peer connection, so it is posted back to the
        // executor. A failure goes through SdpAdapter to negotiationFailed.
        mPeerConnection.createOffer(new SdpAdapter("create " + negotiation.type) {
            @Override
            public void onCreateSuccess(final SessionDescription sdp) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setLocalOffer(negotiation, sdp);
                    }
                });
            }
        }, constraints);
    }

    /**
     * The offer names the local stream and its kind (a=saturn) and, with simulcast on, carries a
     * second video layer (ssrc-group SIM).
     */
    private void setLocalOffer(final Negotiation negotiation, SessionDescription offer) {
        String description = offer.description;
        // The tags use the current local stream. With no stream published yet, the offer goes out
        // unchanged.
        AMRTCMediaStream local = mLocalStream;
        if (local != null) {
            description = ALSdpUtils.al_sdpByInsertingSaturnTagWithStreamId(local.getType(), local.getStreamId(), description);
            if (mConfig.isUseSimulcast() && local.isHasVideo()) {
                description = ALSdpUtils.al_sdpByInsertingSSRCGroupSIM(description);
            }
        }
        // The edited text is what is set locally and also what sendOffer sends, so both sides see
        // the same SDP.
        final SessionDescription sdp = new SessionDescription(offer.type, description);
        mPeerConnection.setLocalDescription(new SdpAdapter("set local " + negotiation.type) {
            @Override
            public void onSetSuccess() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        sendOffer(negotiation, sdp);
                    }
                });
            }
        }, sdp);
    }

    /**
     * An offer whose answer does not come in time, say because the channel dropped it, is made
     * and sent again.
     */
    private void sendOffer(final Negotiation negotiation, SessionDescription sdp) {
        AMRTCLogger.info(TAG, "send " + negotiation.type + " offer");
        // The timer is armed before sending, and it acts only if this very negotiation is still
        // current; an answer or failure that cleared mCurrentNegotiation disarms it. A requeued
        // offer is created afresh by nextNegotiation, not resent.
        mThread.schedule(new Runnable() {
            @Override
            public void run() {
                if (!mClosed && mCurrentNegotiation == negotiation) {
                    AMRTCLogger.warn(TAG, "no answer to " + negotiation.type + ", offer again");
                    mCurrentNegotiation = null;
                    mNegotiations.addFirst(negotiation);
                    nextNegotiation();
                }
            }
        }, NEGOTIATION_TIMEOUT, TimeUnit.MILLISECONDS);
        // INVITE, SUBSCRIBE and UNSUBSCRIBE each have their own message. Every other type, MODIFY
        // included, goes out as a modify message with its body.
        switch (negotiation.type) {
            case INVITE:
                mSignaling.sendInviteMessageWithSDP(sdp);
                break;
            case SUBSCRIBE:
                mSignaling.sendSubscribeMessageWithSDP(sdp, negotiation.streams);
                break;
            case UNSUBSCRIBE:
                mSignaling.sendUnSubscribeMessageWithSDP(sdp, negotiation.streams);
                break;
            default:
                mSignaling.sendModifyMessageWithSDP(sdp, negotiation.body);
                break;
        }
    }

    private void setRemote(final SessionDescription sdp) {
        // Remote SDP that arrives before the peer connection exists is dropped, not held.
        if (mPeerConnection == null) {
            AMRTCLogger.warn(TAG, "drop remote " + sdp.type + ", no peer connection");
            return;
        }
        mPeerConnection.setRemoteDescription(new SdpAdapter("set remote " + sdp.type.canonicalForm()) {
            @Override
            public void onSetSuccess() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A remote OFFER gets answered, and a remote ANSWER completes the offer in
                        // flight, frees the slot and starts the next. Any other type is set but
                        // changes nothing here.
                        if (sdp.type == SessionDescription.Type.OFFER) {
                            answerRemoteOffer();
                        } else if (sdp.type == SessionDescription.Type.ANSWER) {
                            mInvited = true;
                            mCurrentNegotiation = null;
                            nextNegotiation();
                        }
                    }
                });
            }
        }, sdp);
    }

    private void answerRemoteOffer() {
        mPeerConnection.createAnswer(new SdpAdapter("create answer") {
            @Override
            public void onCreateSuccess(final SessionDescription sdp) {
                // The answer is set locally straight from the createAnswer callback; only the
                // sending is posted back to the executor.
                mPeerConnection.setLocalDescription(new SdpAdapter("set local answer") {
                    @Override
                    public void onSetSuccess() {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                mSignaling.sendAnswerMessageWithSDP(sdp);
                                // Answering the server's offer also counts as invited, which in
                                // server mode releases the queued offers.
                                mInvited = true;
                                nextNegotiation();
                            }
                        });
                    }
                }, sdp);
            }
        }, new MediaConstraints());
    }

    /**
     * A failed offer or answer ends a call whose media never connected (601); a connected one
     * reports MediaNegotiationFailed.
     */
    private void negotiationFailed(String error) {
        // Clearing the slot lets the queue move on. The failed negotiation is not retried, because
        // its timeout no longer finds it current.
        mCurrentNegotiation = null;
        if (!mMediaConnected) {
            // Before the first ICE connection, any failed SDP step ends the call with 601.
            hangUp(601, error);
        } else {
            event(AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventMediaNegotiationFailed);
            nextNegotiation();
        }
    }

    /**
     * Base observer for one SDP step. Callers override the success method they expect; both
     * failure kinds log and post negotiationFailed with the step name, e.g. "create subscribe
     * failed: …".
     */
    private class SdpAdapter implements SdpObserver {
        private final String step;

        SdpAdapter(String step) {
            this.step = step;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            // Create failures share the set-failure path.
            onSetFailure(error);
        }

        @Override
        public void onSetFailure(final String error) {
            AMRTCLogger.error(TAG, step + " failed: " + error);
            post(new Runnable() {
                @Override
                public void run() {
                    negotiationFailed(step + " failed: " + error);
                }
            });
        }
    }

    private void createDataChannel() {
        // The old channel is unhooked before it is released, so its later state changes no longer
        // report a failure.
        if (mDataChannel != null) {
            mDataChannel.unregisterObserver();
            mDataChannel.dispose();
        }
        mDataChannel = mPeerConnection.createDataChannel("saturn", new DataChannel.Init());
        final DataChannel channel = mDataChannel;
        channel.registerObserver(new DataChannel.Observer() {
            @Override
            public void onStateChange() {
                // Only CLOSED is reported; other state changes pass silently.
                if (channel.state() == DataChannel.State.CLOSED) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            event(AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventDataChannelConnectedFailed);
                        }
                    });
                }
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {
                // Binary messages are ignored, and text is decoded as UTF-8.
                if (buffer.binary) {
                    return;
                }
                ByteBuffer data = buffer.data;
                // The bytes are decoded before posting, so the task holds only the string, not the
                // buffer.
                byte[] bytes = new byte[data.remaining()];
                data.get(bytes);
                final String text = new String(bytes, Charset.forName("UTF-8"));
                post(new Runnable() {
                    @Override
                    public void run() {
                        mEventCallback.onData(text);
                    }
                });
            }
        });
    }

    // ---- signalling callbacks

    @Override
    public void connectSignaling(boolean connected) {
        post(new Runnable() {
            @Override
            public void run() {
                // The connected argument is not consulted. Once a peer connection exists, later
                // calls return here.
                if (mPeerConnection != null) {
                    return;
                }
                AMRTCLogger.info(TAG, "signalling connected, session " + getSessionId());
                mPeerConnection = mMediaFactory.createPeerConnection(mIceServers, AMRTCMediaConnection.this);
                if (mConfig.isDataChannelFlag()) {
                    createDataChannel();
                }
                // Connected is reported first; then any offer already queued, such as a SUBSCRIBE
                // for an announced stream, is tried.
                event(AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventConnected);
                nextNegotiation();
            }
        });
    }

    @Override
    public void signalingConnectedFailed(final JSONObject info) {
        post(new Runnable() {
            @Override
            public void run() {
                // A missing causeCode gives 0, as fastjson's getIntValue defaults to it.
                hangUp(info.getIntValue("causeCode"), info.getString("cause"));
            }
        });
    }

    @Override
    public void onGetSignalChannelOpenState(final boolean open) {
        post(new Runnable() {
            @Override
            public void run() {
                event(open ? AMRTCMediaConnectionEvent.AMRTCMediaConnectionSignalingChannelStateOpen
                        : AMRTCMediaConnectionEvent.AMRTCMediaConnectionSignalingChannelStateClose);
            }
        });
    }

    /**
     * Comes with each registration of the signalling channel, so waiting offers can go out.
     */
    @Override
    public void onGetSignalStateToSls(JSONObject info) {
        // Flattened to strings on the calling thread for the event log. The queue is then retried,
        // since the channel may just have become registered.
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, Object> entry : info.entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        AMRTCLogger.event("conference", "signalState", params);
        post(new Runnable() {
            @Override
            public void run() {
                nextNegotiation();
            }
        });
    }

    @Override
    public void getSignalResponseError(final JSONObject response) {
        post(new Runnable() {
            @Override
            public void run() {
                // Calls the callback directly rather than through event, so it checks mClosed
                // itself.
                if (!mClosed) {
                    mEventCallback.onSignalError(response.getIntValue("responseCode"), response.getString("responseMsg"));
                }
            }
        });
    }

    @Override
    public void answerSignaling(final SessionDescription sdp) {
        post(new Runnable() {
            @Override
            public void run() {
                setRemote(sdp);
            }
        });
    }

    @Override
    public void getRemoteSdp(final String sdp, final String type, JSONObject msg) {
        post(new Runnable() {
            @Override
            public void run() {
                SessionDescription.Type sdpType;
                try {
                    // An empty type means answer. For example, "offer" gives OFFER and is
                    // answered, while an unrecognised word throws and the SDP is dropped.
                    sdpType = TextUtils.isEmpty(type) ? SessionDescription.Type.ANSWER
                            : SessionDescription.Type.fromCanonicalForm(type);
                } catch (IllegalArgumentException e) {
                    AMRTCLogger.warn(TAG, "drop remote sdp of type " + type);
                    return;
                }
                setRemote(new SessionDescription(sdpType, sdp));
            }
        });
    }

    /**
     * The body lists the streams in "streams" (objects with streamId or id, mtype, audio, video,
     * display, or bare ids), or is one such stream itself.
     */
    @Override
    public void getStreamChange(final JSONObject body, final boolean added) {
        post(new Runnable() {
            @Override
            public void run() {
                // Each listed stream is handled in order. For example,
                // {"streams":["a",{"id":"b"}]} adds a and b, and {"streamId":"c"} on its own adds
                // c.
                for (JSONObject info : streamInfos(body)) {
                    if (added) {
                        addRemoteStream(info);
                    } else {
                        removeRemoteStream(streamId(info));
                    }
                }
            }
        });
    }

    @Override
    public void hangupSignaling(final JSONObject body, final boolean isRequest) {
        post(new Runnable() {
            @Override
            public void run() {
                // Not a request means this side's own hangup was answered, reported as 606. A
                // server request passes its causeCode, or else 200 with its cause or null.
                if (!isRequest) {
                    hangUp(606, "hangup by self");
                } else if (body != null && body.containsKey("causeCode")) {
                    hangUp(body.getIntValue("causeCode"), body.getString("cause"));
                } else {
                    hangUp(200, body != null ? body.getString("cause") : null);
                }
            }
        });
    }

    @Override
    public void ringSignaling(final JSONObject body) {
        post(new Runnable() {
            @Override
            public void run() {
                // A null body or a missing ringBack reports false.
                mEventCallback.onRing(body != null && body.getBooleanValue("ringBack"));
            }
        });
    }

    @Override
    public void onNetGrade(final JSONObject body) {
        post(new Runnable() {
            @Override
            public void run() {
                // Applies to the local or a remote stream by id; unknown ids are ignored.
                AMRTCMediaStream stream = findStream(streamId(body));
                if (stream != null) {
                    // A body without grade sets the grade to 0.
                    stream.updateNetGrade(body.getIntValue("grade"));
                    streamEvent(AMRTCMediaStreamEvent.AMRTCMediaConnectionEventNetGrade, stream);
                }
            }
        });
    }

    @Override
    public void onNetWeak(final JSONObject body) {
        post(new Runnable() {
            @Override
            public void run() {
                AMRTCMediaStream stream = findStream(streamId(body));
                if (stream != null) {
                    String status = body.getString("status");
                    // An empty status means weak. Grade changes only when the body has one, so a
                    // missing grade keeps the last value, unlike onNetGrade.
                    stream.updateNetStatus(TextUtils.isEmpty(status) ? AMRTCMediaStream.NetStatus.STATUS_WEAK : status);
                    if (body.containsKey("grade")) {
                        stream.updateNetGrade(body.getIntValue("grade"));
                    }
                    streamEvent(AMRTCMediaStreamEvent.AMRTCMediaConnectionEventNetWeak, stream);
                }
            }
        });
    }

    @Override
    public void onCloseVideo(JSONObject body) {
        videoReceiveChanged(body, AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamNotReceive);
    }

    @Override
    public void onOpenVideo(JSONObject body) {
        videoReceiveChanged(body, AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamReceive);
    }

    private void videoReceiveChanged(final JSONObject body, final AMRTCMediaStreamEvent event) {
        post(new Runnable() {
            @Override
            public void run() {
                AMRTCMediaStream stream = findStream(streamId(body));
                // Only remote streams report receive changes; a message naming the local stream is
                // ignored.
                if (stream != null && !stream.isLocal()) {
                    streamEvent(event, stream);
                }
            }
        });
    }

    // ---- peer connection callbacks

    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
        post(new Runnable() {
            @Override
            public void run() {
                AMRTCLogger.info(TAG, "ice " + newState);
                // Stored before the switch, so the DISCONNECTED timer always compares against the
                // newest state.
                mIceState = newState;
                switch (newState) {
                    case CONNECTED:
                        // Reaching CONNECTED resets the restart count, so three more restarts are
                        // allowed after each success.
                        mIceRestartTimes = 0;
                        mMediaConnected = true;
                        event(AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventMediaNegotiationSuccess);
                        break;
                    case FAILED:
                        if (!mMediaConnected) {
                            hangUp(601, "ice connect failed");
                        } else {
                            event(AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventMediaNegotiationFailed);
                        }
                        break;
                    case DISCONNECTED:
                        // A short loss may come back by itself; one that lasts is treated as failed.
                        mThread.schedule(new Runnable() {
                            @Override
                            public void run() {
                                // Fires 5 s later and reports only if the state is still
                                // DISCONNECTED; a move back to CONNECTED in between reports
                                // nothing. Each DISCONNECTED arms its own timer.
                                if (!mClosed && mIceState == PeerConnection.IceConnectionState.DISCONNECTED) {
                                    event(AMRTCMediaConnectionEvent.AMRTCMediaConnectionEventMediaNegotiationFailed);
                                }
                            }
                        }, ICE_DISCONNECTED_TIMEOUT, TimeUnit.MILLISECONDS);
                        break;
                    // NEW, CHECKING, COMPLETED and CLOSED are only recorded.
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        // Only logged, on the calling thread.
        AMRTCLogger.debug(TAG, "ice gathering " + newState);
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        post(new Runnable() {
            @Override
            public void run() {
                // Each local candidate is sent at once as a "candidate" info message; nothing
                // waits for gathering to finish.
                JSONObject info = new JSONObject();
                info.put("candidate", candidate.sdp);
                info.put("sdpMid", candidate.sdpMid);
                info.put("sdpMLineIndex", candidate.sdpMLineIndex);
                mSignaling.sendInfoMessageWithSDP("candidate", info);
            }
        });
    }

    /**
     * A stream's media arrived. One the server never announced is taken in as it is.
     */
    @Override
    public void onAddStream(final MediaStream mediaStream) {
        post(new Runnable() {
            @Override
            public void run() {
                String id = mediaStream.getId();
                AMRTCMediaStream local = mLocalStream;
                // Media carrying the local stream's id is not treated as remote.
                if (local != null && TextUtils.equals(local.getStreamId(), id)) {
                    return;
                }
                AMRTCMediaStream stream = mRemoteStreams.get(id);
                // An unannounced stream is created as a main stream, with audio and video taken
                // from its tracks. It is counted as subscribed, so unsubscribeStream can later
                // renegotiate it out.
                if (stream == null) {
                    stream = new AMRTCMediaStream(new AMRTCMediaStreamOptions.Builder().id(id)
                            .audio(!mediaStream.audioTracks.isEmpty()).video(!mediaStream.videoTracks.isEmpty())
                            .mtype("main").build(), (AMRTCMediaStreamEventCallback) null);
                    mRemoteStreams.put(id, stream);
                    mSubscribed.add(id);
                }
                stream.setMediaStream(mediaStream);
                for (AudioTrack track : mediaStream.audioTracks) {
                    // New audio follows the output switch; for example, it arrives muted after
                    // enableAudioOutput(false).
                    track.setEnabled(mAudioOutputEnable);
                }
                // Without a controller, every stream keeps its video on.
                if (mStreamController != null && mStreamController.shouldDisableVideo(id)) {
                    for (VideoTrack track : mediaStream.videoTracks) {
                        track.setEnabled(false);
                    }
                }
                streamEvent(AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamSubscribed, stream);
            }
        });
    }

    @Override
    public void onRemoveStream(final MediaStream mediaStream) {
        post(new Runnable() {
            @Override
            public void run() {
                String id = mediaStream.getId();
                AMRTCMediaStream stream = mRemoteStreams.get(id);
                if (stream == null) {
                    return;
                }
                // Unsubscribed is reported before the media is stopped and detached.
                streamEvent(AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamUnSubscribed, stream);
                stream.stopPlay();
                stream.setMediaStream(null);
                mSubscribed.remove(id);
                // A stream the server already removed is forgotten now. One still announced stays
                // known and can be subscribed again.
                if (mRemoved.remove(id)) {
                    mRemoteStreams.remove(id);
                }
            }
        });
    }

    // ---- helpers

    private void addRemoteStream(JSONObject info) {
        String id = streamId(info);
        AMRTCMediaStream local = mLocalStream;
        // Empty ids, duplicates and the local stream's own id are skipped, so a repeated
        // announcement reports Added only once.
        if (TextUtils.isEmpty(id) || mRemoteStreams.containsKey(id)
                || (local != null && TextUtils.equals(local.getStreamId(), id))) {
            return;
        }
        String mtype = TextUtils.isEmpty(info.getString("mtype")) ? "main" : info.getString("mtype");
        // A missing audio or video key means true, and a present one is read. For example,
        // {"id":"x","video":false} gives audio on, video off, mtype main; mtype "screen" marks a
        // screen share.
        AMRTCMediaStreamOptions options = new AMRTCMediaStreamOptions.Builder().id(id)
                .audio(!info.containsKey("audio") || info.getBooleanValue("audio"))
                .video(!info.containsKey("video") || info.getBooleanValue("video"))
                .screen("screen".equals(mtype)).mtype(mtype).display(info.getString("display")).local(false)
                .build();
        AMRTCMediaStream stream = new AMRTCMediaStream(options, (AMRTCMediaStreamEventCallback) null);
        mRemoteStreams.put(id, stream);
        AMRTCLogger.info(TAG, "remote stream added " + id);
        streamEvent(AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamAdded, stream);
    }

    /**
     * A subscribed stream stays known until its media is gone, so its unsubscribe can still find it.
     */
    private void removeRemoteStream(String id) {
        AMRTCMediaStream stream = id != null ? mRemoteStreams.get(id) : null;
        if (stream == null) {
            return;
        }
        AMRTCLogger.info(TAG, "remote stream removed " + id);
        // Marked removed before the event. If the stream is not subscribed, the mark is undone and
        // it is dropped at once; otherwise onRemoveStream drops it when its media goes.
        mRemoved.add(id);
        streamEvent(AMRTCMediaStreamEvent.AMRTCMediaConnectionEventRemoteStreamRemoved, stream);
        if (!mSubscribed.contains(id)) {
            mRemoved.remove(id);
            mRemoteStreams.remove(id);
        }
    }

    private AMRTCMediaStream findStream(String streamId) {
        if (streamId == null) {
            return null;
        }
        AMRTCMediaStream local = mLocalStream;
        // The local stream is checked first, so a remote entry with the same id is never returned.
        if (local != null && streamId.equals(local.getStreamId())) {
            return local;
        }
        return mRemoteStreams.get(streamId);
    }

    private static List<JSONObject> streamInfos(JSONObject body) {
        List<JSONObject> infos = new ArrayList<>();
        if (body == null) {
            return infos;
        }
        JSONArray streams = body.getJSONArray("streams");
        // Without a streams array, the body itself is the one stream. Null items are skipped, and
        // a non-object item becomes {streamId: String.valueOf(item)}, so 42 becomes "42".
        if (streams == null) {
            infos.add(body);
            return infos;
        }
        for (int i = 0; i < streams.size(); i++) {
            Object item = streams.get(i);
            if (item instanceof JSONObject) {
                infos.add((JSONObject) item);
            } else if (item != null) {
                JSONObject info = new JSONObject();
                info.put("streamId", String.valueOf(item));
                infos.add(info);
            }
        }
        return infos;
    }

    private static String streamId(JSONObject info) {
        if (info == null) {
            return null;
        }
        String id = info.getString("streamId");
        // streamId takes precedence over id; the result is null when both are missing.
        return id != null ? id : info.getString("id");
    }

    private void event(AMRTCMediaConnectionEvent event) {
        // mClosed is read again here, because a task that started before disconnect may still be
        // running.
        if (!mClosed) {
            mEventCallback.onRTCConnectionEvent(event);
        }
    }

    private void streamEvent(AMRTCMediaStreamEvent event, AMRTCMediaStream stream) {
        if (!mClosed) {
            mEventCallback.onStreamEvent(event, stream);
        }
    }

    private void hangUp(int code, String reason) {
        // Only reports. The connection stays open until its owner calls disconnect.
        if (!mClosed) {
            AMRTCLogger.warn(TAG, "hang up " + code + " " + reason);
            mEventCallback.onHangUp(code, reason);
        }
    }

    private void post(final Runnable runnable) {
        // After shutdown, execute is rejected and the task is dropped silently. A RuntimeException
        // inside a task is logged rather than lost in the executor.
        try {
            mThread.execute(new Runnable() {
                @Override
                public void run() {
                    // Checked when the task runs, not when it is posted, so work queued before
                    // disconnect is skipped too.
                    if (mClosed) {
                        return;
                    }
                    try {
                        runnable.run();
                    } catch (RuntimeException e) {
                        AMRTCLogger.error(TAG, "media connection task failed", e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // disconnected
        }
    }
}
