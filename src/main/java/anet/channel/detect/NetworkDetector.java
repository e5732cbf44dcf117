/*
 * Runs three kinds of network probes and reports their results through AppMonitor or the log.
 * Strategy updates queue horse-race tasks per host into a shared sorted map that one lazily
 * started background thread drains, probing each candidate IP and port over HTTP, a session over
 * TnetSpdySession, or a raw TCP connect. Completed requests feed a ten-entry window of recent
 * status codes; when more than half are in a set of failure codes, a one-off diagnosis pings the
 * next hop and three service hosts and logs a JSON report. Network changes clear that window and
 * start an MTU probe whose result is cached per network type for five days.
 */
package anet.channel.detect;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import anet.channel.AwcnConfig;
import anet.channel.GlobalAppRuntimeInfo;
import anet.channel.RequestCb;
import anet.channel.Session;
import anet.channel.appmonitor.AppMonitor;
import anet.channel.bytes.ByteArray;
import anet.channel.entity.ConnInfo;
import anet.channel.entity.ConnType;
import anet.channel.entity.Event;
import anet.channel.entity.EventCb;
import anet.channel.request.Request;
import anet.channel.session.HttpConnector;
import anet.channel.session.TnetSpdySession;
import anet.channel.statist.HorseRaceStat;
import anet.channel.statist.MtuDetectStat;
import anet.channel.statist.RequestStatistic;
import anet.channel.status.NetworkStatusHelper;
import anet.channel.strategy.ConnProtocol;
import anet.channel.strategy.IConnStrategy;
import anet.channel.strategy.IStrategyListener;
import anet.channel.strategy.StrategyCenter;
import anet.channel.strategy.StrategyResultParser;
import anet.channel.strategy.StrategyResultParser.HrTask;
import anet.channel.strategy.utils.Utils;
import anet.channel.thread.ThreadPoolExecutorFactory;
import anet.channel.util.ALog;
import anet.channel.util.AppLifecycle;
import anet.channel.util.HttpUrl;
import anet.channel.util.TlsSniSocketFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.android.netutil.NetUtils;
import org.android.netutil.PingResult;
import org.android.netutil.PingTask;
import org.android.spdy.SpdyAgent;
import org.android.spdy.SpdySessionKind;
import org.android.spdy.SpdyVersion;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network detection class
 */
public class NetworkDetector {
    private static final String TAG = "awcn.NetworkDetector";
    /**
     * Pending horse-race tasks keyed by task.a, guarded by synchronizing on the map itself rather
     * than by lock; a later task with the same key replaces one not yet taken, and the worker
     * takes them in ascending key order.
     */
    private static final TreeMap<String, HrTask> pendingTasks = new TreeMap<String, HrTask>();
    /**
     * Shared counter for request and session tags, so tags run "HR1", "HR2" and so on across all
     * probe kinds.
     */
    private static final AtomicInteger taskSeq = new AtomicInteger(1);
    /**
     * Guards only the two conditions below; pendingTasks has its own monitor, so the worker
     * releases this lock before it touches the map.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    private static final Condition backgroundSignal = lock.newCondition();
    private static final Condition taskAvailable = lock.newCondition();
    /**
     * Volatile so the listener sees a thread started by an earlier strategy update and does not
     * start a second one on later updates.
     */
    private static volatile Thread horseRaceThread = null;
    /**
     * Window of the last ten (url, statusCode) pairs from finished requests; shouldDetect only
     * fires when it is full, and it is cleared after a detection or a network change.
     */
    private static LimitedQueue<Pair<String, Integer>> recentResults = new LimitedQueue<Pair<String, Integer>>(10);
    /**
     * Earliest wall-clock time in ms at which another detection may run; 0 means no throttle,
     * which a network change restores.
     */
    private static long nextDetectTime;
    /**
     * In-memory copy of the per-network-type MTU expiry times also kept in SharedPreferences,
     * checked first so a repeat check needs no preferences read.
     */
    private static HashMap<String, Long> mtuValidUntil = new HashMap<String, Long>();

    private static String guideAcsIp;
    private static String msgAcsIp;
    private static String cdnGatewayIp;

    /**
     * Wires the detector to three sources: strategy updates enqueue horse-race tasks, the app
     * lifecycle wakes the worker, and network changes reset the detection window and run MTU
     * detection. Without this call none of the probes run.
     */
    public static void registerListeners() {
        ALog.b(TAG, "registerListener", null);
        StrategyCenter.a().registerListener(new IStrategyListener() {
            @Override
            public void onStrategyUpdated(StrategyResultParser.HttpDnsResponse dnsResponse) {
                ALog.b(TAG, "onStrategyUpdated", null);
                // When AwcnConfig.c() is false, updates are ignored and no worker thread is
                // started.
                if (!AwcnConfig.c()) {
                    return;
                }
                if (dnsResponse.c == null || dnsResponse.c.length == 0) {
                    return;
                }
                // The worker is created on the first update that carries tasks, after the config
                // check, so an app that never gets one never starts the thread.
                if (horseRaceThread == null) {
                    horseRaceThread = new Thread(horseRaceRunner);
                    horseRaceThread.setName("AWCN HR");
                    horseRaceThread.start();
                    ALog.b(TAG, "start horse race thread", null);
                }

                // Tasks are enqueued before the signal below, so a worker woken by it finds them
                // in the map.
                synchronized (pendingTasks) {
                    for (int i = 0; i < dnsResponse.c.length; i++) {
                        HrTask task = dnsResponse.c[i];
                        pendingTasks.put(task.a, task);
                    }
                }
                // signal() must be called while holding the lock that owns the condition, or it
                // throws IllegalMonitorStateException.
                lock.lock();
                try {
                    taskAvailable.signal();
                } finally {
                    lock.unlock();
                }
            }
        });

        AppLifecycle.a(new AppLifecycle.AppLifecycleListener() {
            @Override
            public void forground() {
            }

            @Override
            public void background() {
                ALog.b(TAG, "background", null);
                lock.lock();
                try {
                    backgroundSignal.signal();
                } finally {
                    lock.unlock();
                }
            }
        });

        NetworkStatusHelper.a(new NetworkStatusHelper.INetworkStatusChangeListener() {
            @Override
            public void onNetworkStatusChanged(final NetworkStatusHelper.NetworkStatus status) {
                // Runs off the callback thread because detectMtu blocks on several pings.
                ThreadPoolExecutorFactory.d(new Runnable() {
                    @Override
                    public void run() {
                        // A new network makes the old status codes and the 30-minute throttle
                        // meaningless, so both are reset before the NO or NONE check and therefore
                        // also on disconnect.
                        recentResults.clear();
                        nextDetectTime = 0L;
                        try {
                            if (status == NetworkStatusHelper.NetworkStatus.NO || status == NetworkStatusHelper.NetworkStatus.NONE) {
                                return;
                            }

                            String netType = NetworkStatusHelper.b(status);
                            detectMtu(netType);
                        } catch (Exception e) {
                            ALog.b(TAG, "MTU detecet fail.", null, e);
                        } catch (Throwable e) {
                            ALog.b(TAG, "MTU detecet fail.", null, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * The worker loop: block until allowed to run and tasks exist, then drain pendingTasks one
     * task at a time while GlobalAppRuntimeInfo.h() stays true, then block again.
     */
    private static final Runnable horseRaceRunner = new Runnable() {
        @Override
        public void run() {
            ALog.d(TAG, "network detect thread start", null);
            // init SpdyAgent
            SpdyAgent.getInstance(GlobalAppRuntimeInfo.a(), SpdyVersion.SPDY3, SpdySessionKind.NONE_SESSION);

            Map.Entry<String, HrTask> taskEntry;
            while (true) {

                lock.lock();
                try {
                    // Both waits are single checks, not loops, and any exception including
                    // interruption is swallowed, so a wake-up with nothing queued simply falls
                    // through to an empty poll and back to waiting.
                    if (!GlobalAppRuntimeInfo.h()) {
                        backgroundSignal.await();
                    }
                    if (pendingTasks.isEmpty()) {
                        taskAvailable.await();
                    }
                } catch (Exception e) {
                    //ignore
                } finally {
                    lock.unlock();
                }

                // Re-checked before each task, so the drain stops between tasks once h() turns
                // false and leaves the rest queued for the next pass.
                while (GlobalAppRuntimeInfo.h()) {
                    synchronized (pendingTasks) {
                        // If AwcnConfig.c() has turned false since the tasks were queued,
                        // everything pending is dropped rather than probed.
                        if (!AwcnConfig.c()) {
                            pendingTasks.clear();
                            taskEntry = null;
                        } else {
                            taskEntry = pendingTasks.pollFirstEntry();
                        }
                    }
                    if (taskEntry == null) {
                        break;
                    }
                    // A failing task is logged and skipped so one bad strategy cannot end the
                    // worker thread.
                    try {
                        dispatchHrTask(taskEntry.getValue());
                    } catch (Exception e) {
                        ALog.b(TAG, "start hr task failed", null, e);
                    }
                }
            }
        }
    };

    /**
     * Probes every strategy of a task in order on the worker thread, picking the probe by the
     * protocol name in strategy.b.b; a name matching none of http, https, http2, spdy, quic or tcp
     * is skipped without any stat.
     */
    private static void dispatchHrTask(HrTask hrTask) {
        if (hrTask.b == null || hrTask.b.length == 0) {
            return;
        }
        String host = hrTask.a;

        for (int i = 0; i < hrTask.b.length; i++) {
            StrategyResultParser.Strategy strategy = hrTask.b[i];
            String protocolType = strategy.b.b;
            if (protocolType.equalsIgnoreCase("http") || protocolType.equalsIgnoreCase("https")) {
                probeHttp(host, strategy);
            } else if (protocolType.equalsIgnoreCase("http2") || protocolType.equalsIgnoreCase("spdy") || protocolType.equalsIgnoreCase("quic")) {
                probeSpdy(host, strategy);
            } else if (protocolType.equalsIgnoreCase("tcp")) {
                probeTcp(host, strategy);
            }

        }
    }

    /**
     * Short-link probe: one blocking request with Connection: close, timed end to end and
     * committed as a HorseRaceStat together with optional ping counts.
     */
    private static void probeHttp(String host, StrategyResultParser.Strategy strategy) {

        HttpUrl httpUrl = HttpUrl.a(strategy.b.b + "://" + host + strategy.c);
        if (httpUrl == null) {
            return;
        }
        ALog.b(TAG, "startShortLinkTask", null, "url", httpUrl);
        Request request = new Request.Builder().a(httpUrl)
                .a("Connection", "close").c(strategy.b.c)
                .b(strategy.b.d).a(false).a(new TlsSniSocketFactory(host)).e("HR" + taskSeq.getAndIncrement()).a();
        // Passes strategy.a and strategy.b.a, the same pair buildConnStrategy returns from getIp
        // and getPort, so the request goes to the candidate IP and port rather than wherever the
        // host name resolves.
        request.a(strategy.a, strategy.b.a);
        long start = System.currentTimeMillis();
        HttpConnector.Response response = HttpConnector.a(request);
        long end = System.currentTimeMillis();

        HorseRaceStat shortLinkStat = new HorseRaceStat(host, strategy);
        shortLinkStat.connTime = end - start;
        // A non-positive code is taken as a connect failure and stored as connErrorCode; a
        // positive code is an HTTP status, and only 200 counts as request success.
        if (response.a <= 0) {
            shortLinkStat.connErrorCode = response.a;
        } else {
            shortLinkStat.connRet = 1;
            shortLinkStat.reqRet = (response.a == HttpURLConnection.HTTP_OK) ? 1 : 0;
            shortLinkStat.reqErrorCode = response.a;
            // A single call covers connect and request, so both times are the same measured span.
            shortLinkStat.reqTime = shortLinkStat.connTime;
        }
        pingHost(strategy.a, shortLinkStat);
        AppMonitor.a().commitStat(shortLinkStat);
    }

    /**
     * Long-link probe: opens a TnetSpdySession to the candidate, sends one request once connected,
     * and blocks the worker until the callbacks notify longLinkStat or the timeout passes, then
     * commits the stat.
     */
    private static void probeSpdy(final String host, final StrategyResultParser.Strategy strategy) {
        final ConnProtocol protocol = ConnProtocol.valueOf(strategy.b);
        final ConnType connType = ConnType.a(protocol);
        // A protocol ConnType.a does not map yields null and the strategy is skipped without a
        // stat.
        if (connType == null) {
            return;
        }
        ALog.b(TAG, "startLongLinkTask", null, "host", host, "ip", strategy.a, "port", strategy.b.a, "protocol", protocol);
        final String tag = "HR" + taskSeq.getAndIncrement();
        final String schema = connType.f() ? "https://" : "http://";
        // The ConnInfo carries the adapter from buildConnStrategy, so the session connects to the
        // candidate IP and port with the candidate's timeouts.
        final TnetSpdySession spdySession = new TnetSpdySession(GlobalAppRuntimeInfo.a(), new ConnInfo(schema + host, tag, buildConnStrategy(protocol, strategy)));

        final HorseRaceStat longLinkStat = new HorseRaceStat(host, strategy);
        final long startTime = System.currentTimeMillis();
        spdySession.a(257, new EventCb() {
            @Override
            public void onEvent(Session session, int eventType, Event event) {
                // connTime doubles as a first-event flag: only the first event is handled, and any
                // later event returns without touching the stat.
                if (longLinkStat.connTime == 0) {
                    longLinkStat.connTime = System.currentTimeMillis() - startTime;
                } else {
                    return;
                }
                if (eventType == 1) {
                    ALog.b(TAG, "tnetSpdySession connect success", tag);
                    longLinkStat.connRet = 1;

                    // session.h() supplies the URL prefix and strategy.c the path; an unparsable
                    // URL returns without notifying, so the caller waits out its full timeout.
                    HttpUrl httpUrl = HttpUrl.a(session.h() + strategy.c);
                    if (httpUrl == null) {
                        return;
                    }
                    Request request = new Request.Builder().a(httpUrl).b(strategy.b.d).a(false).e(tag).a();

                    spdySession.a(request, new RequestCb() {
                        @Override
                        public void onDataReceive(ByteArray data, boolean isLast) {
                        }

                        @Override
                        public void onResponseCode(int httpCode, Map<String, List<String>> headers) {
                            longLinkStat.reqErrorCode = httpCode;
                        }

                        @Override
                        public void onFinish(int httpCode, String msg, RequestStatistic rs) {
                            ALog.b(TAG, "LongLinkTask request finish", tag, "statusCode", httpCode, "msg", msg);
                            // The first code seen, whether from onResponseCode or here, is kept in
                            // reqErrorCode, and reqRet is 1 only for 200.
                            if (longLinkStat.reqErrorCode == 0) {
                                longLinkStat.reqErrorCode = httpCode;
                            } else {
                                longLinkStat.reqRet = (longLinkStat.reqErrorCode == HttpURLConnection.HTTP_OK) ? 1 : 0;
                            }
                            longLinkStat.reqTime = System.currentTimeMillis() - startTime;
                            // notify needs the monitor the caller waits on; this wakes the wait in
                            // probeSpdy early instead of letting it run to the timeout.
                            synchronized (longLinkStat) {
                                longLinkStat.notify();
                            }
                        }
                    });

                } else {
                    // Any event type other than 1 is treated as a connect failure, with its code
                    // event.b recorded before the waiting thread is woken.
                    longLinkStat.connErrorCode = event.b;
                    synchronized (longLinkStat) {
                        longLinkStat.notify();
                    }
                }
            }
        });
        spdySession.a();
        synchronized (longLinkStat) {
            try {
                // Waits strategy.b.c ms, or 10000 ms when that is 0; for example c = 3000 wakes
                // after at most 3 s even if no callback arrives.
                longLinkStat.wait(strategy.b.c == 0 ? 10000 : strategy.b.c);
                // No event by the timeout leaves connTime at 0, so the elapsed wait is recorded
                // instead, and a late event then finds connTime set and is ignored.
                if (longLinkStat.connTime == 0) {
                    longLinkStat.connTime = System.currentTimeMillis() - startTime;
                }
                pingHost(strategy.a, longLinkStat);
                AppMonitor.a().commitStat(longLinkStat);
            } catch (InterruptedException ignored) {
            }
        }
        spdySession.a(false);
    }

    /**
     * Adapts a parsed strategy to IConnStrategy: IP, port and both timeouts come from the
     * strategy, while heartbeat and retry count are fixed at 0 and the IP source and type at 2 and
     * 1.
     */
    private static IConnStrategy buildConnStrategy(final ConnProtocol protocol, final StrategyResultParser.Strategy strategy) {
        return new IConnStrategy() {

            @Override
            public String getIp() {
                return strategy.a;
            }

            @Override
            public int getPort() {
                return strategy.b.a;
            }

            @Override
            public ConnProtocol getProtocol() {
                return protocol;
            }

            @Override
            public int getConnectionTimeout() {
                return strategy.b.c;
            }

            @Override
            public int getReadTimeout() {
                return strategy.b.d;
            }

            @Override
            public int getHeartbeat() {
                return 0;
            }

            @Override
            public int getRetryTimes() {
                return 0;
            }

            @Override
            public int getIpSource() {
                return 2;
            }

            @Override
            public int getIpType() {
                return 1;
            }
        };
    }

    /**
     * TCP probe: times a plain socket connect to the candidate IP and port and commits the stat;
     * no ping is attached.
     */
    private static void probeTcp(String host, StrategyResultParser.Strategy strategy) {
        String tag = "HR" + taskSeq.getAndIncrement();
        ALog.b(TAG, "startTcpTask", tag, "ip", strategy.a, "port", strategy.b.a);
        HorseRaceStat tcpHrStat = new HorseRaceStat(host, strategy);
        long start = System.currentTimeMillis();
        try {
            // Zero in strategy.b.c means no timeout was given, so 10000 ms is used, as in
            // probeSpdy.
            int timeout = strategy.b.c == 0 ? 10000 : strategy.b.c;
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(strategy.a, strategy.b.a), timeout);
            socket.setSoTimeout(timeout);
            ALog.b(TAG, "socket connect success", tag);
            tcpHrStat.connRet = 1;
            tcpHrStat.connTime = System.currentTimeMillis() - start;
            socket.close();
        } catch (IOException e) {
            // -404 means failure
            tcpHrStat.connTime = System.currentTimeMillis() - start;
            // Every IOException, whether a timeout, refusal or unreachable host, is recorded as
            // the one code -404, with the time spent before failing.
            tcpHrStat.connErrorCode = -404;
        }
        AppMonitor.a().commitStat(tcpHrStat);
    }

    /**
     * Adds ping success and timeout counts and the local IP to a horse-race stat; runs only when
     * AwcnConfig.m() is true and Utils.b accepts the address, and leaves the stat unchanged
     * otherwise.
     */
    private static void pingHost(String host, HorseRaceStat hrStat) {
        if (!AwcnConfig.m()) {
            return;
        }
        if (Utils.b(host)) {
            try {
                PingTask pingTask = new PingTask(host, 1000, 3, 0, 0, null);
                PingResult[] pingResults = pingTask.get();
                int timeOut = 0;
                int success = 0;
                // A null result is counted as three timeouts and no successes; otherwise each
                // result with a negative rtt counts as a timeout.
                if (pingResults == null) {
                    timeOut = 3;
                } else {
                    for (PingResult result : pingResults) {
                        if (result.rtt < 0) {
                            timeOut++;
                        } else {
                            success++;
                        }
                    }
                }
                hrStat.pingSuccessCount = success;
                hrStat.pingTimeoutCount = timeOut;
                hrStat.localIP = pingTask.getLocalIPStr();
                pingTask.release();
            } catch (Throwable t) {
                ALog.b(TAG, "ping6 task fail.", null, t);
            }
        }
    }

    /**
     * store request result
     */
    public static void onRequestStatistic(final RequestStatistic requestStatistic) {
        // Checked on the caller's thread so that, with detection off, nothing is queued to the
        // pool.
        if (!AwcnConfig.n()) {
            ALog.d(TAG, "network detect closed.", null);
            return;
        }

        ThreadPoolExecutorFactory.d(new Runnable() {
            @Override
            public void run() {
                try {
                    if (requestStatistic == null) {
                        return;
                    }

                    // Remembers the IP of the last successful request to each of the three service
                    // hosts, so later probes ping the address actually used rather than only the
                    // locally resolved one.
                    if (!TextUtils.isEmpty(requestStatistic.ip) && requestStatistic.ret == 0) {
                        if ("entry.service.example".equalsIgnoreCase(requestStatistic.host)) {
                            guideAcsIp = requestStatistic.ip;
                        } else if ("push.service.example".equalsIgnoreCase(requestStatistic.host)) {
                            msgAcsIp = requestStatistic.ip;
                        } else if ("gateway.cdn.example".equalsIgnoreCase(requestStatistic.host)) {
                            cdnGatewayIp = requestStatistic.ip;
                        }
                    }

                    // Requests without a URL still update the IPs above but do not enter the
                    // failure window.
                    if (!TextUtils.isEmpty(requestStatistic.url)) {
                        recentResults.add(Pair.create(requestStatistic.url, requestStatistic.statusCode));
                    }
                    // Detection runs on this pool thread, and shouldDetect arms the 30-minute
                    // throttle as soon as it returns true.
                    if (!shouldDetect()) {
                        return;
                    }
                    // network detect
                    runNetworkDetect();
                } catch (Exception e) {
                    ALog.b(TAG, "network detect fail.", null, e);
                } catch (Throwable e) {
                    ALog.b(TAG, "network detect fail.", null, e);
                }

            }
        });
    }

    /**
     * Builds one JSON diagnosis with four sections: network info, the next-hop ping, ping, MTU and
     * trace results for the three service hosts, and the recent URL status codes. The report is
     * only logged. Throws JSONException if a value cannot be stored.
     */
    private static void runNetworkDetect() throws JSONException {
        ALog.d(TAG, "network detect start.", null);
        // init SpdyAgent
        SpdyAgent.getInstance(GlobalAppRuntimeInfo.a(), SpdyVersion.SPDY3, SpdySessionKind.NONE_SESSION);

        JSONObject jsonResult = new JSONObject();
        JSONObject jsonNetworkInfo = new JSONObject();
        NetworkStatusHelper.NetworkStatus status = NetworkStatusHelper.a();
        jsonNetworkInfo.put("status", status.getType());
        jsonNetworkInfo.put("subType", NetworkStatusHelper.b());
        // Only the NO status skips the extra details; any other status adds mobile or Wi-Fi fields
        // and the proxy.
        if (status != NetworkStatusHelper.NetworkStatus.NO) {
            if (status.isMobile()) {
                jsonNetworkInfo.put("apn", NetworkStatusHelper.c());
                jsonNetworkInfo.put("carrier", NetworkStatusHelper.d());
            } else {
                jsonNetworkInfo.put("bssid", NetworkStatusHelper.g());
                jsonNetworkInfo.put("ssid", NetworkStatusHelper.h());
            }

            jsonNetworkInfo.put("proxy", NetworkStatusHelper.k());
        }
        jsonResult.put("NetworkInfo", jsonNetworkInfo);

        // WiFi gets the current default gateway, mobile networks get the next hop gateway
        String nextHop;
        // The same fixed address is passed on both paths; on Wi-Fi the default gateway is used,
        // otherwise NetUtils.getPreferNextHop with hop count 2.
        if (status.isWifi()) {
            nextHop = NetUtils.getDefaultGateway("114.114.114.114");
        } else {
            nextHop = NetUtils.getPreferNextHop("114.114.114.114", 2);
        }
        // ping nextHop
        PingTask nexthopPing = null;
        // With no next hop found the ping is skipped, and pingResultsToJson then writes an empty
        // array.
        if (!TextUtils.isEmpty(nextHop)) {
            nexthopPing = new PingTask(nextHop, 1000, 3, 0, 0, null);
        }

        // ping the probe hosts
        HostProbe guideACSHost = buildHostProbe("entry.service.example", guideAcsIp);
        HostProbe cdnGatewayHost = buildHostProbe("gateway.cdn.example", cdnGatewayIp);
        HostProbe msgACSHost = buildHostProbe("push.service.example", msgAcsIp);

        JSONObject jsonDetect = new JSONObject();
        jsonDetect.put("nextHop", nextHop);
        jsonDetect.put("ping", pingResultsToJson(nexthopPing));
        jsonResult.put("LocalDetect", jsonDetect);

        JSONArray jsonInternet = new JSONArray();
        jsonInternet.put(hostProbeToJson(guideACSHost));
        jsonInternet.put(hostProbeToJson(cdnGatewayHost));
        jsonInternet.put(hostProbeToJson(msgACSHost));
        jsonResult.put("InternetDetect", jsonInternet);

        JSONObject jsonBiz = new JSONObject();
        // Keyed by URL, so if the same URL appears more than once in the window, only its newest
        // status code is kept.
        for (Pair<String, Integer> result : recentResults) {
            jsonBiz.put(result.first, result.second);
        }
        jsonResult.put("BizDetect", jsonBiz);
        // Clearing means the next detection needs ten fresh results on top of the 30-minute
        // throttle.
        recentResults.clear();
        ALog.d(TAG, "network detect result: " + jsonResult.toString(), null);
    }

    /**
     * Per-host probe state: the system-resolved IP, the IP last used or first suggested by the
     * strategy center, and three ping tasks against the preferred one of the two.
     */
    private static class HostProbe {
        String host;
        String localIp;
        String currentIp;
        PingTask pingTask;
        PingTask mtu1172PingTask;
        PingTask mtu1432PingTask;
    }

    /**
     * Decides whether to diagnose: the window must hold exactly ten results, there must be a
     * network, the throttle must have passed, and more than half of the codes must be one of the
     * five listed failure codes.
     */
    private static boolean shouldDetect() {
        if (recentResults.size() != 10) {
            return false;
        }
        if (NetworkStatusHelper.a() == NetworkStatusHelper.NetworkStatus.NO) {
            ALog.d(TAG, "no network", null);
            return false;
        }
        long curTime = System.currentTimeMillis();
        if (curTime < nextDetectTime) {
            return false;
        }
        int unsuccessCount = 0;
        for (Pair<String, Integer> result : recentResults) {
            switch (result.second) {
                case -405:
                case -406:
                case -202:
                case -400:
                case -401:
                    unsuccessCount++;
                    break;
                default:
                    break;
            }
        }
        // Strict majority: for example 6 failures give 12 > 10 and detect, while 5 give 10 > 10
        // and do not.
        boolean shouldDetect = unsuccessCount * 2 > recentResults.size();
        if (shouldDetect) {
            // 30 * 60 * 1000 = 1,800,000 ms, so at most one detection every 30 minutes until a
            // network change resets the throttle.
            nextDetectTime = curTime + 30 * 60 * 1000;
        }
        return shouldDetect;

    }

    /**
     * LinkedList that drops its oldest elements to stay within limit; only add is bounded, so
     * other insertion methods can still grow it past the limit.
     */
    private static class LimitedQueue<E> extends LinkedList<E> {
        private int limit;

        public LimitedQueue(int limit) {
            this.limit = limit;
        }

        @Override
        public boolean add(E o) {
            boolean added = super.add(o);
            // remove() takes from the head, so with limit 10 the eleventh add evicts the first
            // element added.
            while (added && size() > limit) {
                super.remove();
            }
            return added;
        }
    }

    /**
     * Maps hop numbers 1..hops to the address NetUtils reports for that hop, or "*" if none, and
     * the time that lookup took in ms; it stops early once a hop equals the target, and an empty
     * host gives an empty map.
     */
    private static HashMap<Integer, Pair<String, Double>> traceRoute(String host, int hops) {

        HashMap<Integer, Pair<String, Double>> result = new HashMap<Integer, Pair<String, Double>>();
        if (TextUtils.isEmpty(host)) {
            return result;
        }

        for (int i = 1; i <= hops; ++i) {
            String hop = "";
            double pingTime = 0;
            long T1 = System.nanoTime() / 1000;
            hop = NetUtils.getPreferNextHop(host, i);
            long T2 = System.nanoTime() / 1000;

            // Microseconds to milliseconds with fractions, e.g. T1 = 1,000,000 µs and T2 =
            // 1,250,500 µs give 250.5 ms.
            pingTime = (T2 - T1) / 1000.0;

            if (TextUtils.isEmpty(hop)) {
                hop = "*";
            }
            result.put(i, Pair.create(hop, pingTime));

            if (host.equals(hop)) {
                break;
            }
        }
        return result;
    }

    /**
     * Resolves the host through the system resolver and picks currentIp from the last successful
     * request, falling back to the strategy center's first entry; ping tasks are created only when
     * one of the two IPs is known.
     */
    private static HostProbe buildHostProbe(String host, String currentIp) {
        HostProbe hostProbe = new HostProbe();
        hostProbe.host = host;
        try {
            hostProbe.localIp = InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
        }
        if (!TextUtils.isEmpty(currentIp)) {
            hostProbe.currentIp = currentIp;
        } else {
            List<IConnStrategy> strategies = StrategyCenter.a().getConnStrategyListByHost(host);
            if (strategies != null && !strategies.isEmpty()) {
                hostProbe.currentIp = strategies.get(0).getIp();
            }
        }
        // The IP from requests or strategies is preferred over the locally resolved one, so the
        // pings follow the address the app connects to.
        String ipForPing = !TextUtils.isEmpty(hostProbe.currentIp) ? hostProbe.currentIp : hostProbe.localIp;
        if (!TextUtils.isEmpty(ipForPing)) {
            hostProbe.pingTask = new PingTask(ipForPing, 1000, 3, 0, 0, null);
            // The three tasks differ only in the fourth argument: 0, 1172 and 1432.
            hostProbe.mtu1172PingTask = new PingTask(ipForPing, 1000, 3, 1172, 0, null);
            hostProbe.mtu1432PingTask = new PingTask(ipForPing, 1000, 3, 1432, 0, null);
        }
        return hostProbe;
    }

    private static JSONObject hostProbeToJson(HostProbe hostProbe) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // A probe without a ping task had no usable IP, so it appears as an empty object in the
        // InternetDetect array.
        if (hostProbe == null || hostProbe.pingTask == null) {
            return jsonObject;
        }

        jsonObject.put("host", hostProbe.host);
        jsonObject.put("currentIp", hostProbe.currentIp);
        jsonObject.put("localIp", hostProbe.localIp);
        jsonObject.put("ping", pingResultsToJson(hostProbe.pingTask));
        JSONObject mtuJson = new JSONObject();
        // Reported under sizes 28 larger than the task arguments: 1172 as "1200" and 1432 as
        // "1460", the same labels commitMtuStat uses.
        mtuJson.put("1200", pingResultsToJson(hostProbe.mtu1172PingTask));
        mtuJson.put("1460", pingResultsToJson(hostProbe.mtu1432PingTask));
        jsonObject.put("MTU", mtuJson);

        // Only the entry host gets a trace, of at most 5 hops, towards the same IP that was
        // pinged.
        if ("entry.service.example".equals(hostProbe.host)) {
            String ip = !TextUtils.isEmpty(hostProbe.currentIp) ? hostProbe.currentIp : hostProbe.localIp;
            HashMap<Integer, Pair<String, Double>> traceRouteResult = traceRoute(ip, 5);
            JSONObject trace = new JSONObject();
            for (Map.Entry<Integer, Pair<String, Double>> hop : traceRouteResult.entrySet()) {
                // Each hop is written as address, two spaces, then time, e.g. "*  12.5".
                trace.put(String.valueOf(hop.getKey()), hop.getValue().first + "  " + hop.getValue().second);
            }
            jsonObject.put("traceRoute", trace);
        }
        return jsonObject;
    }

    /**
     * Formats each ping result as one "seq=..,hop=..,rtt=.." string and releases the task on every
     * path after it is read, so each task can be turned into JSON only once; a null task or null
     * results give an empty array.
     */
    private static JSONArray pingResultsToJson(PingTask pingTask) {
        JSONArray pingResultsJson = new JSONArray();
        if (pingTask == null) {
            return pingResultsJson;
        }
        PingResult[] pingResults = pingTask.get();
        if (pingResults == null) {
            pingTask.release();
            return pingResultsJson;
        }
        for (PingResult result : pingResults) {
            pingResultsJson.put("seq=" + result.seq + ",hop=" + result.hop + ",rtt=" + result.rtt);
        }
        pingTask.release();
        return pingResultsJson;
    }

    /**
     * Pings the first strategy IP of the entry host at the default size and four larger sizes and
     * commits one MtuDetectStat per size; results stay valid per network type for five days, in
     * memory and in SharedPreferences, so the probe is not repeated sooner.
     */
    private static void detectMtu(String netType) {
        if (!AwcnConfig.n()) {
            ALog.d(TAG, "network detect closed.", null);
            return;
        }
        ALog.b(TAG, "mtuDetectTask start", null);
        SpdyAgent.getInstance(GlobalAppRuntimeInfo.a(), SpdyVersion.SPDY3, SpdySessionKind.NONE_SESSION);
        // The SpdyAgent call above runs even when netType is empty and the method then returns.
        if (TextUtils.isEmpty(netType)) {
            return;
        }
        long curTime = System.currentTimeMillis();
        // The in-memory expiry is checked first; the preference value is copied into it when
        // valid, so later calls in the same process skip the disk read.
        Long timeValid = mtuValidUntil.get(netType);
        if (timeValid != null && curTime < timeValid) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GlobalAppRuntimeInfo.a());
        final String SP_MTU_KEY_PREFIX = "sp_mtu_";
        // A missing key reads as 0, which is always in the past, so an unknown network type is
        // probed.
        long validUntil = sp.getLong(SP_MTU_KEY_PREFIX + netType, 0L);
        if (curTime < validUntil) {
            mtuValidUntil.put(netType, validUntil);
            ALog.b(TAG, "mtuDetectTask in period of validity", null);
            return;
        }

        List<IConnStrategy> strategies = StrategyCenter.a().getConnStrategyListByHost("entry.service.example");
        String ip = null;
        if (strategies != null && !strategies.isEmpty()) {
            ip = strategies.get(0).getIp();
        }
        // Without a strategy IP for the entry host there is nothing to ping and no expiry is
        // stored, so the next network change tries again.
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        PingTask mtuDefaultTask = new PingTask(ip, 1000, 3, 0, 0, null);
        PingTask mtu1172PingTask = new PingTask(ip, 1000, 3, 1172, 0, null);
        PingTask mtu1272PingTask = new PingTask(ip, 1000, 3, 1272, 0, null);
        PingTask mtu1372PingTask = new PingTask(ip, 1000, 3, 1372, 0, null);
        PingTask mtu1432PingTask = new PingTask(ip, 1000, 3, 1432, 0, null);
        PingTask[] mtuTasks = {mtuDefaultTask, mtu1172PingTask, mtu1272PingTask, mtu1372PingTask, mtu1432PingTask};
        // Only the default-size results decide whether the sized pings are reported; the sized
        // tasks are read only inside commitMtuStat.
        PingResult[] pingResults = mtuDefaultTask.get();
        if (pingResults != null) {
            int success = 0;
            for (PingResult pingResult : pingResults) {
                if (pingResult.rtt >= 0) {
                    success++;
                }
            }
            // pingSuccess < 2, default network quality has problem, the subsequent detection is also inaccurate
            if (success < 2) {
                ALog.b(TAG, "MTU detect default error", null);
            } else {
                commitMtuStat(1200, mtu1172PingTask);
                commitMtuStat(1300, mtu1272PingTask);
                commitMtuStat(1400, mtu1372PingTask);
                commitMtuStat(1460, mtu1432PingTask);

                // 5 * 24 * 3600000 = 432,000,000 ms, five days, which still fits in an int before
                // it is added to the long curTime.
                long valid = curTime + 5 * 24 * 3600000;
                mtuValidUntil.put(netType, valid);
                // apply() writes the preference asynchronously; the in-memory map already holds
                // the value for this process.
                sp.edit().putLong(SP_MTU_KEY_PREFIX + netType, valid).apply();
            }
        }

        // Released whether or not they were read, including after too few default pings succeed or
        // when the default results are null.
        for (PingTask mtuTask : mtuTasks) {
            mtuTask.release();
        }
    }

    /**
     * Counts successes (rtt >= 0) and timeouts for one size and commits them with the raw rtt
     * list, e.g. rtts 10, -1, 12 give 2 successes, 1 timeout and "10,-1,12,"; null results commit
     * nothing.
     */
    private static void commitMtuStat(int mtuSize, PingTask mtuTask) {
        PingResult[] results = mtuTask.get();
        if (results == null) {
            return;
        }
        int pingSuccessCount = 0;
        int pingTimeoutCount = 0;
        StringBuilder pingStr = new StringBuilder();
        for (PingResult pingResult : results) {
            if (pingResult.rtt >= 0) {
                ++pingSuccessCount;
            } else {
                ++pingTimeoutCount;
            }
            pingStr.append(pingResult.rtt).append(",");
        }
        ALog.b(TAG, "MTU detect result", null, "mtu", mtuSize, "successCount", pingSuccessCount, "timeoutCount", pingTimeoutCount);
        MtuDetectStat mtuStat = new MtuDetectStat();
        mtuStat.mtu = mtuSize;
        mtuStat.pingSuccessCount = pingSuccessCount;
        mtuStat.pingTimeoutCount = pingTimeoutCount;
        mtuStat.rtt = pingStr.toString();
        AppMonitor.a().commitStat(mtuStat);
    }
}
