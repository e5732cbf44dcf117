/*
 * Routes monitor events and failures from static calls to a default MonitorLoggerAdapter, which
 * turns each call into a flat string map and hands it to a MonitorClient. init builds a
 * DefaultMonitorLoggerImpl from a context, a client and a data model and installs it once, while
 * initNamed adds more adapters to a map keyed by name. The static log methods reach only the
 * default adapter and do nothing until one is installed. openLog2 turns on debug output for the
 * default adapter and for each named one.
 */
package com.obravex.common.track;

import com.obravex.baseutil.utils.NetworkUtils;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obravex.common.log.Logger;
import com.obravex.common.log.sls.SendResultListener;
import com.ta.utdid2.device.UTUtdid;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MonitorLogger {
    private final static String LOG_TAG = MonitorLogger.class.getSimpleName();

    /**
     * The default adapter that every static log method uses; installAdapter sets it and refuses to
     * replace it.
     */
    private static MonitorLoggerAdapter adapter;
    /**
     * Named adapters registered through initNamed; openLog2 reaches them, and clearAdapters
     * empties the map without touching the default adapter.
     */
    private static HashMap<String, MonitorLoggerAdapter> adapterMap = new HashMap<>();
    private static MonitorLoggerAdapter blankAdapter = new BlankLoggerAdapter();
    private static boolean debugMode;

    /**
     * The data model and client must be set on the adapter before installing it, because
     * writeRecord reads both on every call.
     */
    public static void init(Context context, final MonitorClient client, MonitorDataModel model) {
        final MonitorLoggerAdapter logAdapter = new DefaultMonitorLoggerImpl(context);
        logAdapter.updateDataModel(model).updateMonitorClient(client);
        MonitorLogger.installAdapter(logAdapter);
        // Any environment other than "online", such as "pre" or "dev", sets debug mode.
        debugMode = !"online".equals(model.environment);
    }

    /**
     * Throws on a second install, so init or installAdapter can succeed only once per process.
     */
    public static void installAdapter(MonitorLoggerAdapter monitorLoggerAdapter) {
        if (adapter != null) {
            throw new IllegalArgumentException("monitor logger has init yet, please check your logic");
        }
        adapter = monitorLoggerAdapter;
    }

    /**
     * Putting an existing name again replaces that entry's adapter; debug mode is derived from the
     * model's environment as in init.
     */
    public static void initNamed(Context context, String namedClient, final MonitorClient client, MonitorDataModel model) {
        final MonitorLoggerAdapter logAdapter = new DefaultMonitorLoggerImpl(context);
        logAdapter.updateDataModel(model).updateMonitorClient(client);
        adapterMap.put(namedClient, logAdapter);
        debugMode = !"online".equals(model.environment);
    }

    public static void clearAdapters() {
        adapterMap.clear();
    }

    /**
     * Only flips each adapter's logOpened flag; a named adapter added after this call starts with
     * logging off.
     */
    public static void openLog2() {
        if (adapter != null) {
            adapter.openLog();
        }
        if (adapterMap != null) {
            for (String name : adapterMap.keySet()) {
                MonitorLoggerAdapter adapter = adapterMap.get(name);
                if (adapter != null) {
                    adapter.openLog();
                }
            }
        }
    }

    /**
     * The five log methods below share one rule: with no default adapter installed, the call is
     * dropped silently.
     */
    public static void logEvent(String module, String eventId) {
        if (adapter != null) {
            adapter.event(module, eventId);
        }
    }

    public static void logEventWithParam(String module, String eventId, String paramKey, String paramValue) {
        if (adapter != null) {
            adapter.event(module, eventId, paramKey, paramValue);
        }
    }

    public static void logEventWithParams(String module, String eventId, Map<String, String> params) {
        if (adapter != null) {
            adapter.event(module, eventId, params);
        }
    }

    public static void logFail(String module, String eventId, String errorCode, String errorMsg, String extraKey, String extraValue) {
        if (adapter != null) {
            adapter.fail(module, eventId, errorCode, errorMsg, extraKey, extraValue);
        }
    }

    public static void logFailWithParams(String module, String eventId, String errorCode, String errorMsg, Map<String, String> params) {
        if (adapter != null) {
            adapter.fail(module, eventId, errorCode, errorMsg, params);
        }
    }

    @Keep
    public interface MonitorClient {
        /**
         * 程序默认上报行为结果
         *
         * @param topic    sls主题
         * @param source   sls来源
         * @param logData  日志数据
         * @param listener 需要设置回调的话这里给出
         */
        void writeLog(String topic, String source, Map<String, String> logData, SendResultListener listener);

        /**
         * 程序默认上报行为结果
         *
         * @param topic    sls主题
         * @param source   sls来源
         * @param logData  日志数据
         * @param listener 需要设置回调的话这里给出
         */
        void writeLog(String project, String logStore, String topic, String source, Map<String, String> logData, SendResultListener listener);
    }

    public interface MonitorLoggerAdapter {
        /**
         * 更新日志需要使用到的阿里云sdk
         *
         * @param client
         */
        MonitorLoggerAdapter updateMonitorClient(MonitorClient client);

        /**
         * 更新监控日志数据模型，数据量太大，只在初始化的时候做设置
         *
         * @param dataModel
         */
        MonitorLoggerAdapter updateDataModel(MonitorDataModel dataModel);

        /**
         * log .event
         *
         * @param logTopic
         * @param eventId
         */
        void event(String logTopic, String eventId);

        /**
         * log .event
         *
         * @param logTopic
         * @param eventId
         * @param extraKey
         * @param extraValue
         */
        void event(String logTopic, String eventId, String extraKey, String extraValue);

        /**
         * log .event
         *
         * @param logTopic
         * @param eventId
         * @param properties
         */
        void event(String logTopic, String eventId, Map<String, String> properties);

        /**
         * log .fail
         *
         * @param logTopic
         * @param eventId
         * @param errorCode
         * @param errorMsg
         * @param extraKey
         * @param extraValue
         */
        void fail(String logTopic, String eventId, String errorCode, String errorMsg, String extraKey, String extraValue);

        /**
         * log .fail
         *
         * @param logTopic
         * @param eventId
         * @param errorCode
         * @param errorMsg
         * @param properties
         */
        void fail(String logTopic, String eventId, String errorCode, String errorMsg, Map<String, String> properties);

        /**
         * 获取传入的数据模型
         *
         * @return
         */
        MonitorDataModel getDataModel();

        /**
         * 打开日志
         */
        void openLog();
    }

    /**
     * Builds each record on the caller's thread and passes it to the client; the app version and
     * device id are resolved lazily and cached in fields.
     */
    public static class DefaultMonitorLoggerImpl implements MonitorLoggerAdapter {
        /**
         * One formatter shared by all records, so format calls are guarded by a lock on it in
         * writeRecord.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        private MonitorDataModel dataModel;
        private MonitorClient client;
        private String appVersion;
        private String deviceId;
        /**
         * Set only by openLog; when true, each record is also echoed to the debug log before the
         * client check.
         */
        private boolean logOpened = false;

        private Context context;

        public DefaultMonitorLoggerImpl(Context context) {
            this.context = context;
        }

        @Override
        public MonitorLoggerAdapter updateMonitorClient(MonitorClient client) {
            this.client = client;
            return this;
        }

        @Override
        public MonitorLoggerAdapter updateDataModel(MonitorDataModel dataModel) {
            this.dataModel = dataModel;
            return this;
        }

        @Override
        public void event(String logTopic, String eventId) {
            // Passes a null map, which the map overload turns into a null payload.
            event(logTopic, eventId, null);
        }

        @Override
        public void event(String logTopic, String eventId, String key, String value) {
            // A payload is built only when both key and value are non-null; key "page" with value
            // "home" gives {"page":"home"}, and a missing key or value gives no payload field.
            String payload = null;
            if (key != null && value != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(key, value);
                payload = jsonObject.toJSONString();
            }
            logInfo(logTopic, eventId, payload);
        }

        @Override
        public void event(String logTopic, String eventId, Map<String, String> properties) {
            // Serializes the whole map as one JSON string; a null map means no payload field in
            // the record.
            logInfo(logTopic, eventId, properties == null ? null : JSON.toJSONString(properties));
        }

        @Override
        public void fail(String logTopic, String eventId, String errorCode, String errorMsg, String extraKey, String extraValue) {
            String payload = null;
            if (extraKey != null && extraValue != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(extraKey, extraValue);
                payload = jsonObject.toJSONString();
            }
            // Failures use level "error", and events use "info" through logInfo; otherwise both go
            // through the same writeRecord.
            writeRecord("error", logTopic, eventId, errorCode, errorMsg, payload);
        }

        @Override
        public void fail(String logTopic, String eventId, String errorCode, String errorMsg, Map<String, String> properties) {
            writeRecord("error", logTopic, eventId, errorCode, errorMsg, properties == null ? null : JSON.toJSONString(properties));
        }

        /**
         * Reads the installed package's versionName; if the package lookup fails, the stack trace
         * is printed and appVersion stays null.
         */
        private void resolveAppVersion() {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (packageInfo != null) {
                appVersion = packageInfo.versionName;
            }
            // Adds the environment suffix as MonitorDataModel does, so "1.4" in "dev" becomes
            // "1.4_dev".
            if (appVersion != null && dataModel != null && dataModel.environment != null) {
                appVersion = String.format("%s_%s", appVersion, dataModel.environment);
            }
        }

        /**
         * Prefers the data model's version, then the cached package version, and resolves the
         * package version only when both are null. The model must be set, since its version is
         * read first.
         */
        private String resolveVersion() {
            if (dataModel.version != null) {
                return dataModel.version;
            } else if (appVersion != null) {
                return appVersion;
            } else {
                resolveAppVersion();
                return appVersion;
            }
        }

        /**
         * Caches the device id after the first non-null lookup; a null result is looked up again
         * on the next record.
         */
        private String resolveDeviceId() {
            if (deviceId != null) return deviceId;
            UTUtdid utUtdid = UTUtdid.instance(context);
            deviceId = utUtdid == null ? null : utUtdid.getValue();
            return deviceId;
        }

        private void logInfo(String module, String eventId, String properties) {
            writeRecord("info", module, eventId, null, null, properties);
        }

        /**
         * Every record passes through here; fields are written in a fixed order, so later puts
         * replace earlier ones with the same key.
         */
        @SuppressWarnings("ALL")
        private void writeRecord(String level, String logTopic, String eventId, String errorCode,
                                 String errorMsg, String payload) {
            // The debug echo happens even when no client is set, so records can still appear in
            // logs without being sent.
            if (logOpened) {
                Logger.debugFormat(LOG_TAG, "Monitor", "module:%s, event:%s, code:%s, msg:%s, payload:%s", logTopic, eventId, errorCode, errorMsg, payload);
            }

            // With no client there is nowhere to send the record, so the map is not built at all.
            if (client == null) return;
            Map<String, String> logMap = new HashMap<>();
            // 附加数据模型到logMap中
            String time;
            // The formatter keeps internal state while formatting, so calls from several threads
            // are serialized on it.
            synchronized (dateFormat) {
                time = dateFormat.format(System.currentTimeMillis());
            }
            logMap.put("time", time);
            logMap.put("level", level);
            logMap.put("module", logTopic);
            logMap.put("eventId", eventId);
            logMap.put("os", String.valueOf(android.os.Build.VERSION.SDK_INT));
            // Resolved per record, but both version and device id are cached after their first
            // successful lookup.
            logMap.put("version", resolveVersion());
            logMap.put("ip", NetworkUtils.getIpAddress());
            logMap.put("networkType", String.valueOf(NetworkUtils.getNetworkType(context)));
            logMap.put("deviceId", resolveDeviceId());
            logMap.put("manufacturer", android.os.Build.MANUFACTURER);
            logMap.put("deviceModel", android.os.Build.MODEL);
            // Error code and message appear only on failure records or when a caller passes them;
            // info records leave both keys out.
            if (errorCode != null) logMap.put("errorCode", errorCode);
            if (errorMsg != null) logMap.put("errorMsg", errorMsg);

            // Model fields are added only when a data model was set; vip is sent as "y" or "n".
            if (dataModel != null) {
                logMap.put("build", dataModel.build);
                logMap.put("agent", dataModel.agent);
                logMap.put("reporter", dataModel.reporter);
                logMap.put("userName", dataModel.userName);
                logMap.put("vip", dataModel.vip ? "y" : "n");
                logMap.put("vpLevel", dataModel.vpLevel);

                // 添加额外的其他信息
                if (dataModel.extras != null && !dataModel.extras.isEmpty()) {
                    // The extras map is iterated live; an entry removed meanwhile reads back as
                    // null and is skipped by the empty check below.
                    Set<String> keys = ((AbstractMap<String, String>) dataModel.extras).keySet();
                    for (String mapKey : keys) {
                        String mapValue = dataModel.extras.get(mapKey);
                        // Extras are copied after the base fields, so an extra named "level" or
                        // "version" replaces that base value.
                        if (!TextUtils.isEmpty(mapValue) && !TextUtils.isEmpty(mapKey)) {
                            logMap.put(mapKey, mapValue);
                        }
                    }
                }
            }

            // Written last, so a payload replaces any extra that also uses the key "payload".
            if (payload != null) {
                logMap.put("payload", payload);
            }
            if (client != null) {
                // Sends with the topic only; source and listener are always null from this path.
                client.writeLog(logTopic, null, logMap, null);
                printMap(logTopic, eventId, logMap);
            }
        }

        private void printMap(String logTopic, String eventId, Map<String, String> logMap) {
            // Records with an empty topic or event id are still sent but are not printed.
            if (TextUtils.isEmpty(logTopic) || TextUtils.isEmpty(eventId)) return;
            StringBuilder builder = new StringBuilder();
            for (String mapKey : logMap.keySet()) {
                builder.append(mapKey).append(":").append(logMap.get(mapKey)).append(" | ");
            }
            Logger.infoFormat(LOG_TAG, logTopic, eventId, builder);
        }

        @Override
        public void openLog() {
            logOpened = true;
        }

        @Override
        public MonitorDataModel getDataModel() {
            return dataModel;
        }
    }

    /**
     * Ignores every call: the two update methods and getDataModel return null instead of an
     * adapter or model.
     */
    public static class BlankLoggerAdapter implements MonitorLoggerAdapter {

        @Override
        public MonitorLoggerAdapter updateMonitorClient(MonitorClient client) {
            return null;
        }

        @Override
        public MonitorLoggerAdapter updateDataModel(MonitorDataModel dataModel) {
            return null;
        }

        @Override
        public void event(String logTopic, String eventId) {

        }

        @Override
        public void event(String logTopic, String eventId, String extraKey, String extraValue) {

        }

        @Override
        public void event(String logTopic, String eventId, Map<String, String> properties) {

        }

        @Override
        public void fail(String logTopic, String eventId, String errorCode, String errorMsg, String extraKey, String extraValue) {

        }

        @Override
        public void fail(String logTopic, String eventId, String errorCode, String errorMsg, Map<String, String> properties) {

        }

        @Override
        public MonitorDataModel getDataModel() {
            return null;
        }

        @Override
        public void openLog() {

        }
    }
}
