/*
 * Sends maps of key-value pairs to an SLS log store through the SDK's LOGClient. init or configure
 * must run first: it keeps the application context, replaces defaults with any non-empty arguments
 * and builds the client from credentials read out of the SecurityGuardManager static data store.
 * writeLog then wraps the map in a LogGroup, posts it asynchronously and reports the outcome to a
 * SendResultListener through ListenerCallback. The timeout, retry and network setters only change
 * fields that createClient reads, so they affect the client only when called before init or
 * configure.
 */
package com.obravex.common.log.sls;

import android.content.Context;
import android.text.TextUtils;

import com.obravex.common.log.Logger;
import com.obravex.common.track.MonitorLogger;
import com.aliyun.sls.android.sdk.ClientConfiguration;
import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.SLSLog;
import com.aliyun.sls.android.sdk.core.Request;
import com.aliyun.sls.android.sdk.core.Result;
import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.model.Log;
import com.aliyun.sls.android.sdk.model.LogGroup;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

import java.util.Map;

/**
 * SLS日志服务客户端，使用默认的Project、logStore
 */

public class SlsClient implements MonitorLogger.MonitorClient {
    private static final String TAG = Logger.tagOf(SlsClient.class);
    /**
     * Built by createClient; writeLog builds it lazily when it is still null but a context is set.
     */
    private LOGClient client;
    private Context context;

    /**
     * Default target; configure keeps each of these when its argument is null or empty.
     */
    private String endpoint = "http://cn-hangzhou.log.aliyuncs.com";
    private String project = "example-terminal-client";
    private String logStore = "example-client-log";

    /**
     * Static data store key for AccessKeyId
     */
    private String accessKeyIdKey = "defSLSAccessKeyId";

    /**
     * Static data store key for AccessKeySecret
     */
    private String accessKeySecretKey = "defSLSAccessKeySecret";

    /**
     * LOGClient optional parameters
     */
    int connectionTimeout = 15 * 1000;
    /**
     * Timeouts are in milliseconds; these values are read only inside createClient.
     */
    int socketTimeout = 15 * 1000;
    int maxConcurrentRequests = 5;
    int maxErrorRetry = 2;
    ClientConfiguration.NetworkPolicy networkPolicy = ClientConfiguration.NetworkPolicy.WWAN_OR_WIFI;

    public SlsClient init(Context context) {
        // Passing nulls keeps every default target and key name.
        return configure(context, null, null, null, null, null);
    }

    public SlsClient configure(Context context,
                               String endpoint,
                               String project,
                               String logStore,
                               String accessKeyIdKey,
                               String accessKeySecretKey) {
        // The context must be non-null; only the application context is kept, so it can outlive
        // the caller's component.
        this.context = context.getApplicationContext();
        this.endpoint = TextUtils.isEmpty(endpoint) ? this.endpoint : endpoint;
        this.project = TextUtils.isEmpty(project) ? this.project : project;
        this.logStore = TextUtils.isEmpty(logStore) ? this.logStore : logStore;
        this.accessKeyIdKey = TextUtils.isEmpty(accessKeyIdKey) ? this.accessKeyIdKey : accessKeyIdKey;
        this.accessKeySecretKey = TextUtils.isEmpty(accessKeySecretKey) ? this.accessKeySecretKey : accessKeySecretKey;
        // Throws when either credential is empty or the data store cannot be obtained, and the
        // client is then not replaced.
        createClient();
        return this;
    }

    @Override
    public void writeLog(String topic, String source, Map<String, String> contentMap, SendResultListener listener) {
        // Uses the configured project and log store.
        writeLog(project, logStore, topic, source, contentMap, listener);
    }

    @Override
    public void writeLog(String project, String logStore,
                         String topic, String source, Map<String, String> contentMap,
                         SendResultListener listener) {
        // No client and no context means init never ran, so the call fails fast instead of
        // reaching the SDK.
        if (client == null) {
            if (context == null) {
                throw new IllegalArgumentException("please init SLSClient before use");
            } else {
                createClient();
            }
        }
        // A null source is sent as an empty string; the topic is passed as given.
        LogGroup logGroup = new LogGroup(topic, source == null ? "" : source);
        Log log = new Log();
        // contentMap must be non-null; entries with null or empty keys are skipped and null values
        // are sent as empty strings, so {"a": null, "": "x"} yields the single field a = "".
        for (Map.Entry<String, String> entry : contentMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            log.PutContent(key, value == null ? "" : value);
        }
        // Each call sends exactly one Log in its own group.
        logGroup.PutLog(log);
        try {
            PostLogRequest postLogRequest = new PostLogRequest(project, logStore, logGroup);
            // The send is asynchronous, and once posted the listener is called later from the SDK
            // callback.
            client.asyncPostLog(postLogRequest, new ListenerCallback(listener));
        } catch (LogException e) {
            Logger.debugThrowable("loggor", TAG, "writeLog failed ", e);
            e.printStackTrace();
            // A request that cannot be built reports failure synchronously on the calling thread,
            // not through the SDK callback.
            if (listener != null) {
                listener.onFailed();
            }
        }
    }


    /**
     * 初始化LogClient，并且进行一些基本配置
     */
    private void createClient() {
        IStaticDataStoreComponent dataStoreComp = getDataStore();
        // 从安全存储中读取 AccessKeyId 与 AccessKeySecret
        String accessKeyId = dataStoreComp.getExtraData(accessKeyIdKey);
        // Only the key names live in fields; the values are fetched anew each time a client is
        // built.
        String accessKeySecret = dataStoreComp.getExtraData(accessKeySecretKey);
        if (TextUtils.isEmpty(accessKeyId) || TextUtils.isEmpty(accessKeySecret)) {
            throw new IllegalArgumentException("you should config your SLS accessKeyId and accessKeySecret in png first");
        }
        PlainTextAKSKCredentialProvider provider = new PlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(connectionTimeout);
        conf.setSocketTimeout(socketTimeout);
        conf.setMaxConcurrentRequest(maxConcurrentRequests);
        conf.setMaxErrorRetry(maxErrorRetry);
        // Enables response caching and the SDK's own logging before the client is created.
        conf.setCachable(true);
        conf.setConnectType(networkPolicy);
        SLSLog.enableLog();
        client = new LOGClient(context, endpoint, provider, conf);
    }

    /**
     * 产生一个StaticDataStoreComponent用于数据存取
     */
    private IStaticDataStoreComponent getDataStore() {
        // Both lookups throw IllegalStateException on null, so createClient never goes on without
        // a data store.
        SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(context);
        if (securityGuardManager == null) {
            throw new IllegalStateException("Failed to get SecurityGuardManager");
        }
        IStaticDataStoreComponent dataStoreComponent = securityGuardManager.getStaticDataStoreComp();
        if (dataStoreComponent == null) {
            throw new IllegalStateException("Failed to get StaticDataStoreComp");
        }
        return dataStoreComponent;
    }

    /**
     * LOGClient optional parameters
     */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setMaxConcurrentRequests(int maxConcurrentRequests) {
        this.maxConcurrentRequests = maxConcurrentRequests;
    }

    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }

    public void setNetworkPolicy(ClientConfiguration.NetworkPolicy networkPolicy) {
        this.networkPolicy = networkPolicy;
    }

    /**
     * 封装回调监听
     */
    private static final class ListenerCallback implements CompletedCallback {
        private SendResultListener listener;

        public ListenerCallback(SendResultListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(Request request, Result result) {
            // The casts rely on this callback being registered only for PostLogRequest posts, as
            // writeLog does.
            handleSuccess((PostLogRequest) request, (PostLogResult) result);
        }

        @Override
        public void onFailure(Request request, LogException exception) {
            handleFailure((PostLogRequest) request, exception);
        }

        public void handleSuccess(PostLogRequest request, PostLogResult result) {
            // A null listener is allowed, and the outcome is then dropped.
            if (listener != null) {
                listener.onSuccess();
            }
        }

        public void handleFailure(PostLogRequest request, LogException exception) {
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

}
