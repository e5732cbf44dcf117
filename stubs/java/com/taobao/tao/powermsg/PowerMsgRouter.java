// Stand-in for the PowerMsg SDK (com.taobao.tao.powermsg): the router the app's PowerMsgService
// loads by name. It does real publish/subscribe per topic. With the stand-in server set
// (system property cloudmeeting.server) every app instance is one client of the server's relay
// (/powermsg/*): it publishes there and polls it for the messages of its subscribed topics, so a
// host and its viewers meet on one topic. Without a server the topics live in this process.
// Dispatchers and callbacks are called on the main thread; code 1000 is success.
package com.taobao.tao.powermsg;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.taobao.tao.powermsg.common.CountPowerMessage;
import com.taobao.tao.powermsg.common.IPowerMsgCallback;
import com.taobao.tao.powermsg.common.IPowerMsgDispatcher;
import com.taobao.tao.powermsg.common.IPowerMsgService;
import com.taobao.tao.powermsg.common.PowerMessage;
import com.taobao.tao.powermsg.common.TextPowerMessage;
import com.taobao.tao.powermsg.common.protocol.sysData.nano.SysBizV1;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PowerMsgRouter implements IPowerMsgService {
    public static final int SUCCESS = 1000;
    public static final int NETWORK_ERROR = -3001;

    /** Topics of this process when no server is set: topic → routers subscribed to it. */
    private static final Map<String, Set<PowerMsgRouter>> LOCAL = new ConcurrentHashMap<>();

    private final String client = UUID.randomUUID().toString();
    private final Map<Integer, Set<IPowerMsgDispatcher>> dispatchers = new ConcurrentHashMap<>();
    private final Map<String, Integer> subscribed = new ConcurrentHashMap<>();
    private final Map<String, Integer> fetchModes = new ConcurrentHashMap<>();
    private final ExecutorService calls = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "powermsg");
        t.setDaemon(true);
        return t;
    });
    private Thread poller;

    @Override
    public int registerDispatcher(int bizCode, String filter, IPowerMsgDispatcher dispatcher) {
        Set<IPowerMsgDispatcher> set = dispatchers.get(bizCode);
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
            dispatchers.put(bizCode, set);
        }
        set.add(dispatcher);
        return SUCCESS;
    }

    @Override
    public void setSubscribeMode(int bizCode, String topic, int mode) {
        fetchModes.put(topic, mode);
    }

    @Override
    public void setMsgFetchMode(int bizCode, String topic, int type) {
        fetchModes.put(topic, type);
    }

    @Override
    public void subscribe(int bizCode, String topic, String required, String subscribePolicy, IPowerMsgCallback callback, Object... context) {
        subscribe(bizCode, topic, null, required, subscribePolicy, callback, context);
    }

    @Override
    public void subscribe(int bizCode, String topic, String identity, String required, String subscribePolicy, IPowerMsgCallback callback, Object... context) {
        calls.execute(() -> {
            int code = SUCCESS;
            String server = server();
            if (server == null) {
                Set<PowerMsgRouter> routers = LOCAL.get(topic);
                if (routers == null) {
                    routers = new CopyOnWriteArraySet<>();
                    LOCAL.put(topic, routers);
                }
                routers.add(this);
            } else {
                code = call(server, "subscribe", "topic", topic, "biz", String.valueOf(bizCode), "identity", identity) == null ? NETWORK_ERROR : SUCCESS;
            }
            if (code == SUCCESS) {
                subscribed.put(topic, bizCode);
                if (server != null) {
                    startPolling();
                }
            }
            result(callback, code, null, context);
        });
    }

    @Override
    public void subscribeDirectly(int bizCode, String topic, String required, String subscribePolicy, IPowerMsgCallback callback, Object... context) {
        subscribe(bizCode, topic, null, required, subscribePolicy, callback, context);
    }

    @Override
    public void unSubscribe(int bizCode, String topic, String identity, String required, String subscribePolicy, IPowerMsgCallback callback, Object... context) {
        calls.execute(() -> {
            subscribed.remove(topic);
            String server = server();
            int code = SUCCESS;
            if (server == null) {
                Set<PowerMsgRouter> routers = LOCAL.get(topic);
                if (routers != null) {
                    routers.remove(this);
                }
            } else {
                code = call(server, "unsubscribe", "topic", topic) == null ? NETWORK_ERROR : SUCCESS;
            }
            result(callback, code, null, context);
        });
    }

    @Override
    public void sendMessage(int bizCode, PowerMessage message, IPowerMsgCallback callback, Object... context) {
        message.bizCode = bizCode;
        calls.execute(() -> result(callback, publish(message), null, context));
    }

    @Override
    public void sendText(int bizCode, TextPowerMessage message, IPowerMsgCallback callback, Object... context) {
        sendMessage(bizCode, message, callback, context);
    }

    @Override
    public void sendRequest(int bizCode, String topic, int requestType, int priority, int isGroup, IPowerMsgCallback callback, Object... context) {
        calls.execute(() -> {
            String server = server();
            if (server == null) {
                result(callback, NETWORK_ERROR, null, context);
                return;
            }
            JSONObject answer = call(server, "request", "topic", topic, "type", String.valueOf(requestType));
            if (answer == null || answer.optInt("code") != SUCCESS) {
                result(callback, answer == null ? NETWORK_ERROR : answer.optInt("code"), null, context);
                return;
            }
            Map<String, Object> map = new HashMap<>();
            JSONObject stat = answer.optJSONObject("stat");
            if (stat != null) {
                SysBizV1.TopicStat topicStat = new SysBizV1.TopicStat();
                topicStat.visitNum = stat.optInt("visitNum");
                topicStat.onlineNum = stat.optInt("onlineNum");
                topicStat.totalNum = stat.optInt("totalNum");
                topicStat.msgNum = stat.optInt("msgNum");
                topicStat.digNum = stat.optInt("digNum");
                map.put("data", topicStat);
            }
            JSONArray users = answer.optJSONArray("users");
            if (users != null) {
                SysBizV1.TopicUser topicUser = new SysBizV1.TopicUser();
                topicUser.user = new SysBizV1.TopicUser.User[users.length()];
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.optJSONObject(i);
                    topicUser.user[i] = new SysBizV1.TopicUser.User();
                    topicUser.user[i].userId = u.optString("userId", null);
                    topicUser.user[i].nick = u.optString("nick", null);
                }
                map.put("data", topicUser);
            }
            result(callback, SUCCESS, map, context);
        });
    }

    @Override
    public void pullMessages(int bizCode, String topic, int timeout, IPowerMsgCallback callback, Object... context) {
        calls.execute(() -> {
            String server = server();
            result(callback, server == null || pull(server) ? SUCCESS : NETWORK_ERROR, null, context);
        });
    }

    @Override
    public void countValue(int bizCode, String groupId, Map<String, Double> values, boolean async, IPowerMsgCallback callback, Object... context) {
        CountPowerMessage message = new CountPowerMessage();
        message.topic = groupId;
        message.value = new HashMap<>();
        for (Map.Entry<String, Double> e : values.entrySet()) {
            message.value.put(e.getKey(), e.getValue().longValue());
        }
        sendMessage(bizCode, message, callback, context);
    }

    @Override
    public void report(int bizCode, PowerMessage message, int type) {
        android.util.Log.i("PowerMsgRouter", "report " + type + " of " + (message == null ? null : message.messageId));
    }

    @Override
    public void getStashMessages(int bizCode, String topic) {
        pullMessages(bizCode, topic, 0, null);
    }

    private int publish(PowerMessage message) {
        String server = server();
        if (message.messageId == null) {
            message.messageId = UUID.randomUUID().toString();
        }
        message.timestamp = System.currentTimeMillis();
        if (server == null) {
            Set<PowerMsgRouter> routers = LOCAL.get(message.topic);
            if (routers != null) {
                for (PowerMsgRouter router : routers) {
                    if (router != this) {
                        router.deliver(fromJson(toJson(message)));
                    }
                }
            }
            return SUCCESS;
        }
        return call(server, "publish", "topic", message.topic, "message", toJson(message).toString()) == null ? NETWORK_ERROR : SUCCESS;
    }

    private synchronized void startPolling() {
        if (poller != null && poller.isAlive()) {
            return;
        }
        poller = new Thread(() -> {
            while (!subscribed.isEmpty()) {
                String server = server();
                if (server != null) {
                    pull(server);
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "powermsg-poll");
        poller.setDaemon(true);
        poller.start();
    }

    private boolean pull(String server) {
        JSONObject answer = call(server, "pull");
        if (answer == null) {
            return false;
        }
        JSONArray messages = answer.optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            PowerMessage message = fromJson(messages.optJSONObject(i));
            if (subscribed.containsKey(message.topic)) {
                deliver(message);
            }
        }
        return true;
    }

    private void deliver(PowerMessage message) {
        Set<IPowerMsgDispatcher> set = dispatchers.get(message.bizCode);
        if (set == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IPowerMsgDispatcher dispatcher : set) {
                dispatcher.onDispatch(message);
            }
        });
    }

    private static void result(IPowerMsgCallback callback, int code, Map<String, Object> map, Object[] context) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(code, map, context));
        }
    }

    static JSONObject toJson(PowerMessage m) {
        try {
            JSONObject o = new JSONObject();
            o.put("bizCode", m.bizCode).put("topic", m.topic).put("type", m.type).put("priority", m.priority)
                    .put("from", m.from).put("userId", m.userId).put("messageId", m.messageId).put("timestamp", m.timestamp);
            if (m.data != null) {
                o.put("data", Base64.encodeToString(m.data, Base64.NO_WRAP));
            }
            if (m instanceof TextPowerMessage) {
                o.put("text", ((TextPowerMessage) m).text);
            }
            if (m instanceof CountPowerMessage && ((CountPowerMessage) m).value != null) {
                o.put("value", new JSONObject(((CountPowerMessage) m).value));
            }
            return o;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static PowerMessage fromJson(JSONObject o) {
        PowerMessage m;
        if (o.has("text")) {
            m = new TextPowerMessage();
            ((TextPowerMessage) m).text = o.optString("text");
        } else if (o.has("value")) {
            CountPowerMessage count = new CountPowerMessage();
            count.value = new HashMap<>();
            JSONObject value = o.optJSONObject("value");
            for (Iterator<String> keys = value.keys(); keys.hasNext(); ) {
                String key = keys.next();
                count.value.put(key, value.optLong(key));
            }
            m = count;
        } else {
            m = new PowerMessage();
        }
        m.bizCode = o.optInt("bizCode");
        m.topic = o.optString("topic", null);
        m.type = o.optInt("type", m.type);
        m.priority = o.optInt("priority");
        m.from = o.optString("from", null);
        m.userId = o.optString("userId", null);
        m.messageId = o.optString("messageId", null);
        m.timestamp = o.optLong("timestamp");
        if (o.has("data")) {
            m.data = Base64.decode(o.optString("data"), Base64.NO_WRAP);
        }
        return m;
    }

    private static String server() {
        return System.getProperty("cloudmeeting.server");
    }

    /** POSTs to the server's relay; the answer, or null when the server can't be reached. */
    private JSONObject call(String server, String action, String... params) {
        try {
            StringBuilder query = new StringBuilder("client=").append(client);
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] != null) {
                    query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
                }
            }
            String base = server.endsWith("/") ? server : server + "/";
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "powermsg/" + action + "?" + query).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                if (connection.getResponseCode() != 200) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
