/*
 * Sits between a media transport and a signaling callback, turning SDP and control actions into
 * JSON signaling messages and incoming messages into callback events. Outgoing requests are built
 * in one envelope and sent only while the transport reports Registered. Each one except keepalives
 * is cached by requestId, and a 1-second timer resends any that have waited 5 seconds without a
 * response. Incoming responses clear their cache entry before dispatch, while incoming requests
 * are dispatched and then answered with a 200 response. The first registration sends create and
 * starts a 30-second keepalive, later ones send info attach, and three timers share a two-thread
 * executor that disconnect shuts down.
 */
package com.obravex.mediasdk.signal;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obravex.mediasdk.log.AMRTCLogger;
import com.obravex.mediasdk.transport.AMRTCMediaTransport;
import com.obravex.mediasdk.transport.AMRTCMediaTransportMediaCallback;
import com.obravex.mediasdk.transport.AMRTCMediaTransportState;
import com.obravex.mediasdk.util.AMRTCUtils;
import com.obravex.mediasdk.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.webrtc.SessionDescription;

public class AMRTCMediaSignalingConnection implements AMRTCMediaTransportMediaCallback {

    private static final String TAG = "AMRTCMediaSignalingConnection";

    /**
     * Timing values in milliseconds: the period of the resend scan, the age at which a cached
     * request is resent, the period of the channel-closed notice, and the keepalive period.
     */
    private static final int CHECK_REQUEST_INTERVAL = 1000;
    private static final int SIGNAL_REQUEST_TIMEOUT = 5000;
    private static final int CHECK_TRANSPORT_REQUEST_INTERVAL = 5000;
    private static final int HEART_BEAT_INTERVAL = 30000;

    private AMRTCMediaTransport mAMRTCMediaTransport;
    private AMRTCMediaSignalingConnectionCallback mAMRTCMediaSignalingConnectionCallback;
    /**
     * When true, the first registration sends a create request and waits for its response,
     * otherwise connectSignaling(true) is reported at once.
     */
    private boolean mIsSendCreateRequest;

    private String mMediaSid;
    private String mTraceId;
    private String mClientType;

    private JSONObject mBizInfo;
    private JSONObject mBizHeader;
    /**
     * Outgoing requests keyed by requestId, kept until a response with that id arrives or
     * disconnect clears them; written from the caller's thread and the timer threads.
     */
    private ConcurrentHashMap<String, AMRTCMediaSignalingMsg> mMsgCache;
    /**
     * Distinguishes the first Registered state, which sends create, from later re-registrations,
     * which send info attach.
     */
    private boolean mIsAlreadyCreate;
    private ScheduledExecutorService mScheduledExecutorService;
    private ScheduledFuture mCheckRequestTimer;
    private ScheduledFuture mCheckTransportStateTimer;
    private ScheduledFuture mHeartBeatTimer;
    /**
     * Checked inside each keepalive run, so a run already started when stopHeartBeat cancels the
     * timer sends nothing.
     */
    private boolean mShouldHeartBeat;


    /**
     * Registers this object as the transport's media callback and builds a two-thread executor
     * shared by the resend, transport-check and keepalive timers. mediaSid comes from bizInfo or
     * falls back to a fresh UUID, and onMediaSid may replace it later.
     */
    public AMRTCMediaSignalingConnection(AMRTCMediaTransport mAMRTCMediaTransport, AMRTCMediaSignalingConnectionCallback mAMRTCMediaSignalingConnectionCallback, boolean isSendCreateRequest, JSONObject bizInfo, JSONObject bizHeaders, String clientType) {
        this.mMsgCache = new ConcurrentHashMap<String, AMRTCMediaSignalingMsg>();
        this.mIsAlreadyCreate = false;
        this.mShouldHeartBeat = false;
        this.mAMRTCMediaTransport = mAMRTCMediaTransport;
        this.mAMRTCMediaSignalingConnectionCallback = mAMRTCMediaSignalingConnectionCallback;
        this.mIsSendCreateRequest = isSendCreateRequest;
        this.mBizInfo = bizInfo;
        this.mBizHeader = bizHeaders;
        this.mClientType = clientType;
        // A missing or empty client type falls back to the default, which is sent as
        // from.clientType in every message.
        if (TextUtils.isEmpty(mClientType)) {
            mClientType = "Android_mediaSDK";
        }

        this.mAMRTCMediaTransport.setMediaTransportMediaCallback(this);

        mMediaSid = JSONUtils.getString(bizInfo, "mediaSid", AMRTCUtils.generateUUID());
        mTraceId = JSONUtils.getString(bizInfo, "traceId", "");
        mScheduledExecutorService = Executors.newScheduledThreadPool(2);
    }


    /**
     * Starts the transport only when it is still in the New state, so calls made after the
     * transport has started do nothing.
     */
    public void connect() {
        AMRTCLogger.info(TAG, "begin connect");

        if (mAMRTCMediaTransport.getCurrentTransportState() == AMRTCMediaTransportState.kAMRTCMediaTransportStateNew) {
            mAMRTCMediaTransport.connect();
        }
    }

    /**
     * Timers are stopped and the cache is cleared before the transport goes, so the resend scan
     * finds nothing to send. With the transport null, sendRequestWithType returns early, and with
     * the callback null, later events are dropped by the null checks.
     */
    public void disconnect() {
        AMRTCLogger.debug(TAG, "disconnect");

        stopHeartBeat();
        stopCheckRequestTimer();
        mMsgCache.clear();

        if (mAMRTCMediaTransport != null) {
            mAMRTCMediaTransport.disconnect();
            mAMRTCMediaTransport = null;
        }

        if (mScheduledExecutorService != null && !mScheduledExecutorService.isShutdown()) {
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService = null;
        }

        mAMRTCMediaSignalingConnectionCallback = null;
    }

    /**
     * An empty SDP is only logged and the invite is still sent; jsep.type is the canonical form of
     * the description's type.
     */
    public void sendInviteMessageWithSDP(SessionDescription sdp) {
        if (TextUtils.isEmpty(sdp.description)) {
            AMRTCLogger.warn(TAG, "send invite message with empty sdp");
        }

        JSONObject body = new JSONObject();
        JSONObject jsep = new JSONObject();
        jsep.put("type", sdp.type.canonicalForm());
        jsep.put("sdp", sdp.description);
        body.put("jsep", jsep);
        sendRequestWithType("invite", body);
    }

    /**
     * jsep.type is always "answer", whatever type the given description carries.
     */
    public void sendAnswerMessageWithSDP(SessionDescription sdp) {
        if (TextUtils.isEmpty(sdp.description)) {
            AMRTCLogger.warn(TAG, " send answer message with null sdp");
        }

        JSONObject body = new JSONObject();
        JSONObject jsep = new JSONObject();
        jsep.put("type", "answer");
        jsep.put("sdp", sdp.description);
        body.put("jsep", jsep);
        sendRequestWithType("answer", body);
    }

    /**
     * Adds the type into the caller's own object, and generateMessage later adds sid to it as
     * well. Attach and keepalive pass a fresh empty object.
     */
    public void sendInfoMessageWithSDP(String type, JSONObject info) {
        info.put("type", type);
        sendRequestWithType("info", info);
    }

    /**
     * A null streams object is replaced with an empty one. jsep is added only for a non-empty SDP,
     * so a modify can go out carrying streams alone.
     */
    public void sendModifyMessageWithSDP(SessionDescription sdp, JSONObject streams) {
        if (streams == null) {
            streams = new JSONObject();
        }

        if (sdp != null && !TextUtils.isEmpty(sdp.description)) {
            JSONObject jsep = new JSONObject();
            jsep.put("type", sdp.type.canonicalForm());
            jsep.put("sdp", sdp.description);
            streams.put("jsep", jsep);
        }

        sendRequestWithType("modify", streams);
    }

    /**
     * Stream entries go into a "streams" array, which is omitted when the list is null or empty;
     * jsep is omitted for an empty SDP.
     */
    public void sendSubscribeMessageWithSDP(SessionDescription sdp, List<String> subStreamInfo) {
        JSONObject body = new JSONObject();

        if (!TextUtils.isEmpty(sdp.description)) {
            JSONObject jsep = new JSONObject();
            jsep.put("type", sdp.type.canonicalForm());
            jsep.put("sdp", sdp.description);
            body.put("jsep", jsep);
        }

        if (subStreamInfo != null && subStreamInfo.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.addAll(subStreamInfo);
            body.put("streams", jsonArray);
        }

        sendRequestWithType("subscribe", body);
    }

    public void sendUnSubscribeMessageWithSDP(SessionDescription sdp, List<String> subStreamInfo) {
        JSONObject body = new JSONObject();

        if (!TextUtils.isEmpty(sdp.description)) {
            JSONObject jsep = new JSONObject();
            jsep.put("type", sdp.type.canonicalForm());
            jsep.put("sdp", sdp.description);
            body.put("jsep", jsep);
        }

        if (subStreamInfo != null && subStreamInfo.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.addAll(subStreamInfo);
            body.put("streams", jsonArray);
        }

        sendRequestWithType("unsubscribe", body);
    }

    /**
     * Sends a fixed cause code and cause text; the request is cached and resent like any other
     * until answered.
     */
    public void sendHangup() {
        JSONObject requestInfo = new JSONObject();
        requestInfo.put("causeCode", 16);
        requestInfo.put("cause", "NORMAL_CLEARING");
        sendRequestWithType("hangup", requestInfo);
    }


    /**
     * Registered sends create or attach and reports success through onGetSignalStateToSls. Close
     * starts a repeating channel-closed notice, and Open stops that notice and reports the channel
     * open. RegisteredFailed takes no action here, since register failures arrive through
     * onRegisterFailed.
     */
    @Override
    public void onConnectState(AMRTCMediaTransportState transportState) {
        AMRTCLogger.info(TAG, "onConnectState " + transportState);

        if (transportState == AMRTCMediaTransportState.kAMRTCMediaTransportStateRegistered) {

            if (!mIsAlreadyCreate) {
                initCreateRequest();                 //首次注册发送create请求,之后重新注册则发送info attach通知已经注册成功
                // The keepalive starts only on the first registration; disconnect is the only
                // caller that cancels it for good.
                startHeartBeat();
            } else {
                sendInfoMessageWithSDP("attach", new JSONObject());
            }

            if (mAMRTCMediaSignalingConnectionCallback != null) {
                JSONObject info = new JSONObject();
                info.put("desc", "SaturnWsRegisteredSuccess");
                mAMRTCMediaSignalingConnectionCallback.onGetSignalStateToSls(info);
            }
        } else if (transportState == AMRTCMediaTransportState.kAMRTCMediaTransportStateClose) {
            startTransportCheckTimer();
        } else if (transportState == AMRTCMediaTransportState.kAMRTCMediaTransportStateRegisteredFailed) {

        } else if (transportState == AMRTCMediaTransportState.kAMRTCMediaTransportStateOpen) {
            stopTransportCheckTimer();
            if (mAMRTCMediaSignalingConnectionCallback != null) {
                mAMRTCMediaSignalingConnectionCallback.onGetSignalChannelOpenState(true);
            }
        }

    }

    /**
     * A message without a true "response" flag is handled as a request from the server. The cache
     * entry is removed before dispatch so the resend scan cannot send that request again.
     */
    @Override
    public void onReceiveMediaMessage(JSONObject signalMsg) {
        if (signalMsg.getBooleanValue("response")) {
            removeSendMessageFromCacheWithId(signalMsg.getString("requestId"));
            handleResponseMessage(signalMsg);
        } else {
            handleRequestMessage(signalMsg);
        }
    }

    @Override
    public void onMediaSid(String sid) {
        // Only messages built after this call carry the new sid; cached messages keep the sid they
        // were built with when resent.
        mMediaSid = sid;
    }

    /**
     * Register and reconnect failures both go to signalingConnectedFailed and are told apart by
     * causeCode, 10001 here and 10002 for a reconnect failure.
     */
    @Override
    public void onRegisterFailed(JSONObject response) {
        String errorMsg = response.getString("responseMsg");
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "onRegisterFailed";
        }
        JSONObject info = new JSONObject();
        info.put("causeCode", 10001);
        info.put("cause", errorMsg);
        if (mAMRTCMediaSignalingConnectionCallback != null) {
            mAMRTCMediaSignalingConnectionCallback.signalingConnectedFailed(info);
        }
    }

    @Override
    public void onReconnectedFailed() {
        JSONObject info = new JSONObject();
        info.put("causeCode", 10002);
        info.put("cause", "onReconnectedFailed");

        if (mAMRTCMediaSignalingConnectionCallback != null) {
            mAMRTCMediaSignalingConnectionCallback.signalingConnectedFailed(info);
        }
    }


    /**
     * The flag is set first, so any later registration sends attach instead. The resend timer
     * starts here, before create is sent, so the create request is covered by resends too.
     */
    private void initCreateRequest() {

        mIsAlreadyCreate = true;
        startCheckRequestTimer();

        AMRTCLogger.info(TAG, "init create request");
        if (mIsSendCreateRequest) {
            sendRequestWithType("create", mBizInfo);
        } else if (mAMRTCMediaSignalingConnectionCallback != null) {
            mAMRTCMediaSignalingConnectionCallback.connectSignaling(true);
        }
    }

    /**
     * Requests made while the transport is not Registered are dropped without caching, so they are
     * never retried. The fresh UUID requestId is what the server's response must echo to clear the
     * cache entry.
     */
    private void sendRequestWithType(String type, JSONObject info) {
        if (mAMRTCMediaTransport == null || mAMRTCMediaTransport.getCurrentTransportState() != AMRTCMediaTransportState.kAMRTCMediaTransportStateRegistered) {
            return;
        }

        String requestId = AMRTCUtils.generateUUID();
        JSONObject request = generateMessage(requestId, type, info, false);
        sendMsgInternal(requestId, request, true);
    }

    /**
     * Reuses the peer's requestId so the peer can match the reply; responses are never cached.
     */
    private void sendResponseWithType(String type, String requestId, JSONObject info) {
        JSONObject response = generateMessage(requestId, type, info, true);
        sendMsgInternal(requestId, response, false);
    }

    /**
     * description:  按统一格式拼接信令消息
     */
    private JSONObject generateMessage(String requestId, String type, JSONObject info, boolean isResponse) {
        // Writes sid into the caller's body object, not into a copy, so the body passed in is
        // changed. from.sessionId is the current mediaSid and to.sessionId is always "system".
        JSONObject request = new JSONObject();
        info.put("sid", mMediaSid);
        request.put("body", info);
        request.put("version", "1");
        request.put("traceId", mTraceId);
        request.put("requestId", requestId);
        request.put("messageId", AMRTCUtils.generateUUID());
        request.put("topic", "media");
        request.put("messageType", type);
        request.put("bornTime", System.currentTimeMillis());
        request.put("encryptedBody", 0);
        JSONObject fromInfo = new JSONObject();
        fromInfo.put("sessionId", mMediaSid);
        fromInfo.put("clientType", mClientType);
        fromInfo.put("version", "1");
        request.put("from", fromInfo);
        JSONObject toInfo = new JSONObject();
        toInfo.put("sessionId", "system");
        request.put("to", toInfo);

        //只有response需要以下字段
        if (isResponse) {
            request.put("response", true);
            request.put("responseCode", 200);
            request.put("responseMsg", "");
        }

        // bizHeader is attached only when one was supplied at construction.
        if (mBizHeader != null) {
            request.put("bizHeader", mBizHeader);
        }
        return request;
    }

    /**
     * description:  只在信令通道注册成功时发送，需要缓存的请求记录发送时间戳
     */
    private void sendMsgInternal(String requestId, JSONObject info, boolean isNeedCache) {
        AMRTCLogger.info(TAG, "sendMsgInternal ");

        String msg = info.toJSONString();
        if ((mAMRTCMediaTransport != null) && mAMRTCMediaTransport.getCurrentTransportState() == AMRTCMediaTransportState.kAMRTCMediaTransportStateRegistered) {
            mAMRTCMediaTransport.sendMsg(msg, "");

            AMRTCLogger.info(TAG, "send request with type " + msg);
            if (isNeedCache && !isKeepAlive(info)) {
                mMsgCache.put(requestId, new AMRTCMediaSignalingMsg(info, System.currentTimeMillis(), requestId));
            }
        }
    }

    /**
     * Returns true when the body is missing or its type is "keepalive". For example, an invite
     * body has no type, so getString gives null and the request is cached, while an info keepalive
     * is not.
     */
    private boolean isKeepAlive(JSONObject info) {
        boolean isAlive = true;
        JSONObject body = info.getJSONObject("body");
        if (body != null) {
            String type = body.getString("type");
            if (!"keepalive".equals(type)) {
                isAlive = false;
            }
        }

        return isAlive;
    }

    /**
     * Empty or null ids, such as a response without requestId, are ignored.
     */
    private void removeSendMessageFromCacheWithId(@Nullable String cacheMsgId) {
        if (TextUtils.isEmpty(cacheMsgId)) {
            return;
        }

        AMRTCLogger.info(TAG, "remove send message with cache id " + cacheMsgId);
        if (mMsgCache.containsKey(cacheMsgId)) {
            AMRTCLogger.info(TAG, "do real remove cache  id " + cacheMsgId);
            mMsgCache.remove(cacheMsgId);
        }
    }

    /**
     * Any earlier keepalive schedule is cancelled first so only one runs. With a zero initial
     * delay the first keepalive goes out at once, then 30 seconds after each run ends.
     */
    private void startHeartBeat() {
        stopHeartBeat();
        mShouldHeartBeat = true;
        mHeartBeatTimer = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                heartBeat();
            }
        }, 0, HEART_BEAT_INTERVAL, TimeUnit.MILLISECONDS);
    }

    private void stopHeartBeat() {
        mShouldHeartBeat = false;
        if (mHeartBeatTimer != null) {
            mHeartBeatTimer.cancel(true);
            mHeartBeatTimer = null;
        }
    }

    /**
     * Keepalives go through sendRequestWithType, so they are skipped while the transport is not
     * Registered.
     */
    private void heartBeat() {
        if (!mShouldHeartBeat) {
            return;
        }
        sendInfoMessageWithSDP("keepalive", new JSONObject());
    }

    private void handleResponseMessage(JSONObject response) {
        AMRTCLogger.info(TAG, "handle response message " + response);

        //回应
        int responseCode = response.getIntValue("responseCode");
        // A non-200 response goes to getSignalResponseError and stops there, without SDP parsing
        // or type dispatch.
        if (responseCode != 200) {
            AMRTCLogger.warn(TAG, "handle error  response message " + responseCode);
            if (mAMRTCMediaSignalingConnectionCallback != null) {
                mAMRTCMediaSignalingConnectionCallback.getSignalResponseError(response);
            }
            return;
        }

        // These stay empty when the body or jsep is missing, which makes every SDP-dependent
        // branch below skip its callback.
        String remoteSdp = "";
        String sdpType = "";
        String messageType = response.getString("messageType");

        JSONObject body = JSONUtils.getJSONObject(response, "body");
        if (body != null) {
            JSONObject jsepObj = body.getJSONObject("jsep");
            if (jsepObj != null) {
                remoteSdp = jsepObj.getString("sdp");
                sdpType = jsepObj.getString("type");
            }
        }

        if (TextUtils.isEmpty(messageType)) {
            AMRTCLogger.error(TAG, "message Type is empty");
            return;
        }

        //回应请求处理
        switch (messageType) {
            case "create":
                AMRTCLogger.info(TAG, "answer request create");
                if (mAMRTCMediaSignalingConnectionCallback != null) {
                    mAMRTCMediaSignalingConnectionCallback.connectSignaling(true);
                }
                break;

            case "invite":
                //回应里可能带有remoteSDP,需要setRemoteSDP
                if (!TextUtils.isEmpty(remoteSdp) && mAMRTCMediaSignalingConnectionCallback != null) {
                    // body cannot be null here, because remoteSdp is non-empty only when body and
                    // jsep were present.
                    boolean isAnswer = body.getBooleanValue("answer");
                    if (isAnswer) {   //作为answer处理
                        SessionDescription sdp = new SessionDescription(SessionDescription.Type.ANSWER, remoteSdp);
                        mAMRTCMediaSignalingConnectionCallback.answerSignaling(sdp);
                    } else {         //交给回调处理remoteSDP
                        mAMRTCMediaSignalingConnectionCallback.getRemoteSdp(remoteSdp, sdpType, response);
                    }
                }

                break;

            case "answer":
                if (!TextUtils.isEmpty(remoteSdp) && mAMRTCMediaSignalingConnectionCallback != null) {
                    // The SDP type comes from the response's jsep.type, parsed from its canonical
                    // form.
                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(sdpType), remoteSdp);
                    mAMRTCMediaSignalingConnectionCallback.answerSignaling(sdp);
                }
                break;

            case "subscribe":
            case "unsubscribe":
            case "modify":
                if (!TextUtils.isEmpty(remoteSdp) && mAMRTCMediaSignalingConnectionCallback != null) {
                    mAMRTCMediaSignalingConnectionCallback.getRemoteSdp(remoteSdp, sdpType, response);
                }
                break;

            case "hangup":
                if (mAMRTCMediaSignalingConnectionCallback != null) {
                    // false marks a hangup that answers our own request, while
                    // handleRequestMessage passes true for one the server starts.
                    mAMRTCMediaSignalingConnectionCallback.hangupSignaling(body, false);
                }
                break;

            default:
                AMRTCLogger.warn(TAG, " ignore this msg handle ");
                break;
        }
    }

    /**
     * Every request is answered after dispatch, even an unknown or empty messageType, and the
     * reply echoes the request's messageType, requestId and body. The body is the same object the
     * callbacks received, with sid added by generateMessage.
     */
    private void handleRequestMessage(JSONObject request) {
        AMRTCLogger.info(TAG, "handle request");

        //请求
        String remoteSdp = "";
        String sdpType = "";
        String requestId = request.getString("requestId");
        String messageType = request.getString("messageType");

        JSONObject body = request.getJSONObject("body");
        if (body != null) {
            JSONObject jsepObj = body.getJSONObject("jsep");
            if (jsepObj != null) {
                remoteSdp = jsepObj.getString("sdp");
                sdpType = jsepObj.getString("type");
            }
        }

        if (!TextUtils.isEmpty(messageType)) {
            switch (messageType) {
                // create from the server needs no action beyond the automatic response.
                case "create":
                    break;

                case "invite":
                    //请求里可能带有remoteSDP,需要setRemoteSDP
                    if (!TextUtils.isEmpty(remoteSdp) && mAMRTCMediaSignalingConnectionCallback != null) {
                        mAMRTCMediaSignalingConnectionCallback.getRemoteSdp(remoteSdp, sdpType, request);
                    }
                    break;

                case "info":
                    handleRequestInfoMessage(request);
                    break;

                case "hangup":
                    if (mAMRTCMediaSignalingConnectionCallback != null) {
                        mAMRTCMediaSignalingConnectionCallback.hangupSignaling(body, true);
                    }
                    break;

                case "answer":
                    if (!TextUtils.isEmpty(remoteSdp) && mAMRTCMediaSignalingConnectionCallback != null) {
                        SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(sdpType), remoteSdp);
                        mAMRTCMediaSignalingConnectionCallback.answerSignaling(sdp);
                    }
                    break;

                default:
                    break;
            }
        }

        sendResponseWithType(messageType, requestId, body);
    }

    /**
     * The info subtype is read from body.type. candidate, iceReady, dtmf and networkStatus reach
     * no callback and get only the response that handleRequestMessage sends.
     */
    private void handleRequestInfoMessage(JSONObject request) {
        AMRTCLogger.info(TAG, "handle request info message ");
        //请求
        String type = "";
        JSONObject body = request.getJSONObject("body");
        if (body != null) {
            type = body.getString("type");
        }

        switch (type) {
            case "candidate":
                break;

            case "iceReady":
                break;

            case "dtmf":
                break;

            case "ring":
                if (mAMRTCMediaSignalingConnectionCallback != null) {
                    mAMRTCMediaSignalingConnectionCallback.ringSignaling(body);
                }
                break;

            case "networkStatus":
                break;

            case "newStream":
                // newStream and removeStream share getStreamChange, with true for an added stream
                // and false for a removed one.
                if (mAMRTCMediaSignalingConnectionCallback != null) {
                    mAMRTCMediaSignalingConnectionCallback.getStreamChange(body, true);
                }
                break;

            case "removeStream":
                if (mAMRTCMediaSignalingConnectionCallback != null) {
                    mAMRTCMediaSignalingConnectionCallback.getStreamChange(body, false);
                }
                break;

            case "netGrade":
                if (mAMRTCMediaSignalingConnectionCallback != null) {
                    mAMRTCMediaSignalingConnectionCallback.onNetGrade(body);
                }
                break;

            case "netWeak":
                if (mAMRTCMediaSignalingConnectionCallback != null) {
                    mAMRTCMediaSignalingConnectionCallback.onNetWeak(body);
                }
                break;

            case "closeVideo":
                if (mAMRTCMediaSignalingConnectionCallback != null) {
                    mAMRTCMediaSignalingConnectionCallback.onCloseVideo(body);
                }
                break;

            case "openVideo":
                if (mAMRTCMediaSignalingConnectionCallback != null) {
                    mAMRTCMediaSignalingConnectionCallback.onOpenVideo(body);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Any earlier schedule is cancelled, then the scan runs at once and again 1 second after each
     * run ends.
     */
    private void startCheckRequestTimer() {
        stopCheckRequestTimer();
        mCheckRequestTimer = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                checkRequest();

            }
        }, 0, CHECK_REQUEST_INTERVAL, TimeUnit.MILLISECONDS);
    }

    private void stopCheckRequestTimer() {
        if (mCheckRequestTimer != null && !mCheckRequestTimer.isCancelled()) {
            mCheckRequestTimer.cancel(true);
            mCheckRequestTimer = null;
        }
    }

    /**
     * Timed-out entries are collected first and resent in a second pass. An entry that a response
     * removes between keySet and get comes back as null and is skipped.
     */
    private void checkRequest() {
        long timeNow = System.currentTimeMillis();
        List<AMRTCMediaSignalingMsg> timeOutNoticeList = new ArrayList<AMRTCMediaSignalingMsg>();
        for (String key : mMsgCache.keySet()) {
            AMRTCMediaSignalingMsg signalMsg = mMsgCache.get(key);
            if (signalMsg == null) {
                AMRTCLogger.warn(TAG, " check request and found empty signal msg");
                continue;
            }
            // Example: a request sent at 1000 ms is found at 6000 ms, since 5000 is not below the
            // 5000 ms limit. It is then resent and stamped 6000, so the next resend comes no
            // earlier than 11000.
            if (timeNow - signalMsg.sendTime >= SIGNAL_REQUEST_TIMEOUT) {
                timeOutNoticeList.add(signalMsg);
            }
        }

        //超时的请求重新发送
        for (AMRTCMediaSignalingMsg signalMsg : timeOutNoticeList) {
            // The entry is removed and then re-added under the same requestId by sendMsgInternal,
            // but only if the transport is Registered, so it leaves the cache otherwise. The
            // resent JSON is the same object, with its original messageId and bornTime.
            removeSendMessageFromCacheWithId(signalMsg.requestId);
            sendMsgInternal(signalMsg.requestId, signalMsg.msg, true);
        }
    }

    /**
     * One direct call plus a scheduled run with zero delay, so the closed state is reported twice
     * at once and then every 5 seconds until Open stops the timer.
     */
    private void startTransportCheckTimer() {
        stopTransportCheckTimer();
        transportStateCheck();
        mCheckTransportStateTimer = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                transportStateCheck();
            }
        }, 0, CHECK_TRANSPORT_REQUEST_INTERVAL, TimeUnit.MILLISECONDS);
    }

    private void stopTransportCheckTimer() {
        if (mCheckTransportStateTimer != null) {
            mCheckTransportStateTimer.cancel(true);
            mCheckTransportStateTimer = null;
        }
    }

    /**
     * Reports only the closed state; the open state is reported once, from onConnectState.
     */
    private void transportStateCheck() {
        if (mAMRTCMediaSignalingConnectionCallback != null) {
            mAMRTCMediaSignalingConnectionCallback.onGetSignalChannelOpenState(false);
        }
    }

}
