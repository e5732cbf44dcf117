/*
 * Times each OkHttp call's phases (DNS, connect, TLS, request, transport, first packet, response
 * and total) and records connection details into a performance trace that is committed once per
 * call. The factory's constructor registers the "gatewayPref"/"network" registry with its
 * dimensions and measures, and create gives each call its own TraceEventListener. That listener
 * opens a Trace lazily through ensureTrace on the first event it gets. It begins and ends named
 * timers as OkHttp callbacks arrive, then commits and drops the trace when the response body ends
 * or the call fails.
 */
package com.obravex.network;

import android.text.TextUtils;

import com.obravex.common.perf.Performance;
import com.obravex.common.perf.Registry;
import com.obravex.common.perf.Trace;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

class GatewayEventListenerFactory implements EventListener.Factory{

    GatewayEventListenerFactory() {
        // When createRegistry returns null nothing is registered here, but listeners are still
        // created and still start traces.
        Registry registry = Performance.createRegistry("gatewayPref", "network");
        if (registry != null) {
            // The listener below writes exactly these names through begin, end and the update
            // calls, so a timer or dimension added there should get a matching entry here.
            registry.addDimension("host")
                    .addDimension("url")
                    .addDimension("ip")
                    .addDimension("code")
                    .addDimension("reuse")
                    .addDimension("protocol")
                    .addDimension("networkError")
                    .addDimension("port")
                    .addMeasure("totalTime")
                    .addMeasure("firstPacketTime")
                    .addMeasure("dnsTime")
                    .addMeasure("connectTime")
                    .addMeasure("tlsTime")
                    .addMeasure("requestTime")
                    .addMeasure("responseTime")
                    .addMeasure("transportTime")
                    .addMeasure("requestSize")
                    .addMeasure("responseSize")
                    .register();
        }
    }

    @Override
    public EventListener create(Call call) {
        // A new listener per call keeps trace and reused as per-call state that no two calls
        // share.
        return new TraceEventListener();
    }

    /**
     * Each instance follows one call. Its trace field is null before the first event and after
     * each commit, and ensureTrace recreates it, so any event after a commit starts a fresh trace.
     */
    static class TraceEventListener extends EventListener {
        static final String NAME = "gatewayPref";
        static final String SCOPE = "network";

        /**
         * The current call's trace. ensureTrace creates it, and responseBodyEnd or callFailed set
         * it back to null after committing.
         */
        private Trace trace;

        /**
         * Reset to true whenever a new trace starts, and set false by connectStart, so it stays
         * true only when the call got a pooled connection without opening a socket. For example, a
         * second request over a kept-alive connection skips connectStart and reports reuse "true".
         */
        private boolean reused = true;

        public TraceEventListener() {
        }

        @Override
        public void callStart(Call call) {
            // Opening the trace here starts totalTime and firstPacketTime at the very beginning of
            // the call.
            ensureTrace();
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            ensureTrace().begin("dnsTime");
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            ensureTrace().end("dnsTime");
        }

        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            // This fires only when a new connection is being opened, so it marks the call as not
            // reusing a pooled connection.
            reused = false;
            ensureTrace().begin("connectTime");
        }

        @Override
        public void secureConnectStart(Call call) {
            ensureTrace().begin("tlsTime");
        }

        @Override
        public void secureConnectEnd(Call call, Handshake handshake) {
            ensureTrace().end("tlsTime");
        }

        @Override
        public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                      Protocol protocol) {
            // Reaching connectEnd means the connect succeeded, so networkError becomes "success";
            // connectFailed writes the exception text instead.
            ensureTrace().end("connectTime")
                    .updateDimension("networkError", "success");
        }

        @Override
        public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                      Protocol protocol, IOException ioe) {
            String msg = ioe.getMessage();
            // An IOException may carry a null or empty message, so the simple class name (for
            // example SocketTimeoutException) is used to keep the dimension from being blank.
            String errMsg = TextUtils.isEmpty(msg) ? ioe.getClass().getSimpleName() : msg;
            // connectTime is closed on failure too. If OkHttp retries another route, connectStart
            // fires again and begins connectTime anew.
            ensureTrace().end("connectTime")
                    .updateDimension("networkError", errMsg);
        }

        @Override
        public void connectionReleased(Call call, Connection connection) {

        }

        @Override
        public void connectionAcquired(Call call, Connection connection) {
            // This runs for both new and pooled connections, after any connectStart, so reused
            // already holds its final value here.
            Trace trace = ensureTrace();
            trace.updateDimension("protocol", connection.protocol().toString())
                    .updateDimension("reuse", String.valueOf(reused));
            Socket socket = connection.socket();
            // The socket and its address are null-checked, so port and ip are only written when
            // they are available.
            if (socket != null) {
                trace.updateDimension("port", String.valueOf(socket.getPort()));
                InetAddress address = socket.getInetAddress();
                if (address != null) {
                    trace.updateDimension("ip", address.getHostAddress());
                }
            }

        }

        @Override
        public void requestHeadersStart(Call call) {
            // requestTime spans the headers and any body. It is closed in requestBodyEnd, or in
            // requestHeadersEnd when the request has no body.
            ensureTrace().begin("requestTime");
        }

        @Override
        public void requestBodyEnd(Call call, long request) {
            // For a request with a body, the request phase ends here and the sent byte count goes
            // to requestSize. transportTime then starts and runs until the response headers
            // arrive.
            ensureTrace().end("requestTime")
                    .updateMeasure("requestSize", request)
                    .begin("transportTime");
        }

        @Override
        public void requestHeadersEnd(Call call, Request request) {
            // OkHttp makes no body callbacks for a bodiless request, so this is the only place
            // where its request phase can end and transportTime can start. Requests with a body
            // leave this to requestBodyEnd.
            if (request.body() == null) {
                ensureTrace().end("requestTime")
                        .begin("transportTime");
            }
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            // Response headers count as the first packet, so firstPacketTime (open since the trace
            // started) and transportTime end here and responseTime starts for the body. The url,
            // code and host values are taken from the request this response belongs to.
            ensureTrace().end("firstPacketTime")
                    .begin("responseTime")
                    .end("transportTime")
                    .updateDimension("url", Utils.getVersionedUrl(response.request()))
                    .updateDimension("code", String.valueOf(response.code()))
                    .updateDimension("host", response.request().url().host());
        }

        @Override
        public void responseBodyEnd(Call call, long l) {
            // This is the normal completion path. It closes responseTime and totalTime, records
            // the body byte count, and commits.
            ensureTrace().end("responseTime")
                    .updateMeasure("responseSize", l)
                    .end("totalTime")
                    .commit();
            // Clearing the field lets ensureTrace start a fresh trace for any later event, instead
            // of writing into the one just committed.
            trace = null;
        }

        @Override
        public void requestBodyStart(Call call) {

        }

        @Override
        public void responseHeadersStart(Call call) {

        }

        @Override
        public void responseBodyStart(Call call) {

        }

        @Override
        public void callFailed(Call call, IOException e) {
            // No trace exists if the call failed before any event opened one, and then nothing is
            // reported. Otherwise the partial trace is committed with totalTime, so failed calls
            // are still recorded.
            if (trace != null) {
                trace.end("totalTime")
                        .commit();
                trace = null;
            }
        }

        @Override
        public void callEnd(Call call) {

        }

        private Trace ensureTrace() {
            // This is also where reused goes back to true and totalTime and firstPacketTime begin,
            // so every trace, including one reopened after a commit, starts from the same state.
            if (trace == null) {
                trace = Performance.startTrace(NAME, SCOPE);
                reused = true;
                trace.begin("totalTime")
                        .begin("firstPacketTime");
            }
            return trace;
        }
    }
}
