/*
 * Keeps one OkHttp WebSocket in mWebSocket at a time, plus a single-thread scheduler for delayed
 * reconnects. connect opens the socket; Listener.onOpen reports Open and sends the register
 * request; onMessage accepts the response only for the current socket and request id. Every
 * closing, failure or bad url goes through onLost, which drops the socket and either schedules
 * connect again or ends the channel. The object's lock guards the socket, the request id and
 * mClosed, and once mClosed is set connect does nothing, so an ended transport stays ended.
 */
package com.obravex.mediasdk.transport;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obravex.mediasdk.log.AMRTCLogger;
import com.obravex.mediasdk.util.AMRTCUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The media signalling channel: a WebSocket to the signalling server that registers with regInfo
 * and then carries the "media" topic both ways.
 * <p>
 * Wire format, one JSON object per text frame. Register request:
 * {"topic":"register","messageType":"register","requestId":..,"version":"1","bornTime":..,
 * "body":{regInfo fields, "sid" of the earlier session when registering back}}. Its response has
 * "response":true, the same requestId, "responseCode" (200 registers) and "body":{"sid":..}.
 * Every frame whose topic is "media" goes to the callback as it is.
 * <p>
 * A channel lost by anything but disconnect reports Close and is opened again after 1, 2, 4, 8
 * and 16 s; when the last try fails too, onReconnectedFailed ends it. A refused registration
 * reports RegisteredFailed and onRegisterFailed and ends it.
 */
public class AMRTCMediaTransport {
    private static final String TAG = "AMRTCMediaTransport";
    /**
     * Five losses in a row are retried and the sixth ends the channel; only a completed
     * registration resets the count, so a socket that opens but drops before registering still
     * uses up a try.
     */
    private static final int MAX_RECONNECT_TIMES = 5;
    private static final int RECONNECT_BASE_DELAY = 1000;

    private final OkHttpClient mClient;
    private final String mUrl;
    private final JSONObject mRegInfo;
    private final boolean mShouldRegisterBack;
    /**
     * Runs delayed reconnects and the bad-url report; it is shut down when the channel ends, and
     * onLost catches the rejection from a later schedule.
     */
    private final ScheduledExecutorService mScheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Volatile because getCurrentTransportState reads it without the lock and setState writes it
     * outside the lock.
     */
    private volatile AMRTCMediaTransportState mState = AMRTCMediaTransportState.kAMRTCMediaTransportStateNew;
    private volatile AMRTCMediaTransportMediaCallback mCallback;
    private WebSocket mWebSocket;
    private String mRegisterRequestId;
    /**
     * Kept across reconnects and sent back on registration only when register-back is on; a
     * response with an empty or missing sid leaves it as it was.
     */
    private String mSid;
    private int mReconnectTimes;
    /**
     * Set by disconnect, by a refused registration and by running out of tries; nothing clears it.
     */
    private boolean mClosed;

    /**
     * A null client gets a plain one. An http(s) url opens as ws(s).
     */
    public AMRTCMediaTransport(OkHttpClient client, String url, JSONObject regInfo, boolean shouldRegisterBack) {
        mClient = client != null ? client : new OkHttpClient();
        mUrl = url;
        mRegInfo = regInfo != null ? regInfo : new JSONObject();
        mShouldRegisterBack = shouldRegisterBack;
    }

    public void setMediaTransportMediaCallback(AMRTCMediaTransportMediaCallback callback) {
        mCallback = callback;
    }

    public AMRTCMediaTransportState getCurrentTransportState() {
        return mState;
    }

    public synchronized void connect() {
        // Returns while a socket exists or once closed, so a second call or a late reconnect opens
        // no second socket.
        if (mClosed || mWebSocket != null) {
            return;
        }
        AMRTCLogger.info(TAG, "connect " + mUrl);
        final Request request;
        try {
            request = new Request.Builder().url(mUrl).build();
        } catch (RuntimeException e) {
            AMRTCLogger.error(TAG, "bad signalling url " + mUrl, e);
            // A url OkHttp can't parse is treated as a lost channel: onLost(null) matches the
            // still-null mWebSocket, so it is retried on the normal schedule.
            mScheduler.execute(new Runnable() {
                @Override
                public void run() {
                    onLost(null);
                }
            });
            return;
        }
        // Stored under the lock that onOpen also takes, so the listener's socket comparison can't
        // run before this assignment.
        mWebSocket = mClient.newWebSocket(request, new Listener());
    }

    /**
     * Closes the channel for good without reporting it.
     */
    public synchronized void disconnect() {
        AMRTCLogger.info(TAG, "disconnect");
        mClosed = true;
        mCallback = null;
        // Set directly rather than through setState, and the callback is already null, so nothing
        // is reported.
        mState = AMRTCMediaTransportState.kAMRTCMediaTransportStateClose;
        if (mWebSocket != null) {
            mWebSocket.close(1000, "disconnect");
            mWebSocket = null;
        }
        mScheduler.shutdownNow();
    }

    /**
     * The tag only marks the message in the log.
     */
    public synchronized void sendMsg(String msg, String tag) {
        // Needs only a socket, not a finished registration; a false from send drops the message
        // just like a missing socket, and nothing is kept for after a reconnect.
        if (mWebSocket == null || !mWebSocket.send(msg)) {
            AMRTCLogger.warn(TAG, "drop message " + tag + ", channel not open");
        }
    }

    private synchronized void register(WebSocket webSocket) {
        if (webSocket != mWebSocket) {
            return;
        }
        JSONObject body = new JSONObject();
        // putAll copies into a new body, so adding sid leaves mRegInfo unchanged. Example: regInfo
        // {"a":"1"}, a stored sid "s1" and register-back on give the body {"a":"1","sid":"s1"};
        // each registration gets a fresh requestId.
        body.putAll(mRegInfo);
        if (mShouldRegisterBack && mSid != null) {
            body.put("sid", mSid);
        }
        mRegisterRequestId = AMRTCUtils.generateUUID();
        JSONObject request = new JSONObject();
        request.put("topic", "register");
        request.put("messageType", "register");
        request.put("requestId", mRegisterRequestId);
        request.put("version", "1");
        request.put("bornTime", System.currentTimeMillis());
        request.put("body", body);
        webSocket.send(request.toJSONString());
    }

    private void onMessage(WebSocket webSocket, String text) {
        JSONObject msg;
        try {
            msg = JSON.parseObject(text);
        } catch (Exception e) {
            AMRTCLogger.warn(TAG, "drop unreadable message " + text);
            return;
        }
        if (msg == null) {
            return;
        }
        AMRTCMediaTransportMediaCallback callback = mCallback;
        // A register frame without response true falls through to the final branch and is only
        // logged.
        if ("register".equals(msg.getString("topic")) && msg.getBooleanValue("response")) {
            synchronized (this) {
                // A response for an older socket or an older request is ignored; the lock is
                // released before any callback runs.
                if (webSocket != mWebSocket || !TextUtils.equals(mRegisterRequestId, msg.getString("requestId"))) {
                    return;
                }
            }
            // Any other code, including a missing one that getIntValue reads as 0, counts as
            // refused.
            if (msg.getIntValue("responseCode") == 200) {
                JSONObject body = msg.getJSONObject("body");
                String sid = body != null ? body.getString("sid") : null;
                if (!TextUtils.isEmpty(sid)) {
                    mSid = sid;
                    if (callback != null) {
                        callback.onMediaSid(sid);
                    }
                }
                mReconnectTimes = 0;
                setState(AMRTCMediaTransportState.kAMRTCMediaTransportStateRegistered);
            } else {
                AMRTCLogger.warn(TAG, "register refused " + text);
                setState(AMRTCMediaTransportState.kAMRTCMediaTransportStateRegisteredFailed);
                synchronized (this) {
                    // mClosed is set and mWebSocket nulled before the close completes, so the
                    // onClosing or onFailure that follows returns early in onLost and no Close
                    // state or reconnect comes after RegisteredFailed.
                    mClosed = true;
                    webSocket.close(1000, "register failed");
                    mWebSocket = null;
                    mScheduler.shutdown();
                }
                if (callback != null) {
                    callback.onRegisterFailed(msg);
                }
            }
        } else if ("media".equals(msg.getString("topic"))) {
            if (callback != null) {
                callback.onReceiveMediaMessage(msg);
            }
        } else {
            AMRTCLogger.debug(TAG, "ignore message " + text);
        }
    }

    /**
     * Each socket is counted once: the first event nulls mWebSocket, so a second onClosing or
     * onFailure for the same socket no longer matches and returns.
     */
    private void onLost(WebSocket webSocket) {
        final int delay;
        synchronized (this) {
            if (mClosed || webSocket != mWebSocket) {
                return;
            }
            mWebSocket = null;
            if (mReconnectTimes >= MAX_RECONNECT_TIMES) {
                mClosed = true;
                delay = -1;
                mScheduler.shutdown();
            } else {
                // Example: the third loss in a row sees mReconnectTimes 2, so delay = 1000 << 2 =
                // 4000 ms and the count becomes 3.
                delay = RECONNECT_BASE_DELAY << mReconnectTimes++;
            }
        }
        // Close is reported on every loss, the last one too, before onReconnectedFailed.
        setState(AMRTCMediaTransportState.kAMRTCMediaTransportStateClose);
        if (delay < 0) {
            AMRTCMediaTransportMediaCallback callback = mCallback;
            if (callback != null) {
                callback.onReconnectedFailed();
            }
            return;
        }
        AMRTCLogger.info(TAG, "reconnect in " + delay + " ms");
        try {
            mScheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, delay, TimeUnit.MILLISECONDS);
        } catch (RuntimeException e) {
            // disconnected meanwhile
        }
    }

    private void setState(AMRTCMediaTransportState state) {
        mState = state;
        AMRTCMediaTransportMediaCallback callback = mCallback;
        if (callback != null) {
            callback.onConnectState(state);
        }
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (AMRTCMediaTransport.this) {
                if (webSocket != mWebSocket) {
                    return;
                }
            }
            setState(AMRTCMediaTransportState.kAMRTCMediaTransportStateOpen);
            register(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            AMRTCMediaTransport.this.onMessage(webSocket, text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
            onLost(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            AMRTCLogger.warn(TAG, "channel failure " + t);
            onLost(webSocket);
        }
    }
}
