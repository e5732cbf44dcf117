/*
 * Keeps one process-wide Network that builds a shared OkHttpClient and stores Retrofit instances
 * by id. initialize builds the client from an HttpClientConfig. registerRetrofit builds a Retrofit
 * from a RetrofitConfig, adds that config's request interceptors to the shared NetworkInterceptor,
 * and stores the Retrofit; getRetrofit looks it up again. Both registration and lookup map a null
 * or empty id to "buc". If a Retrofit that uses the shared client is registered before initialize,
 * a default client is built at that point, and the later initialize keeps it rather than applying
 * its own config.
 */
package com.obravex.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.obravex.baseutil.utils.ThreadUtils;
import com.obravex.network.interceptor.NetworkInterceptor;
import com.obravex.network.logger.Level;
import com.obravex.network.logger.LoggingInterceptor;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public final class Network {

    /**
     * Keyed by the resolved id; registering the same id again replaces the earlier Retrofit.
     */
    private final Map<String, Retrofit> retrofitMap = new HashMap<>();

    /**
     * Set by initClient from the app's debuggable flag and read when the logging interceptor is
     * built. It is still false if the client gets built before initialize.
     */
    private boolean debuggable;

    /**
     * Built once and shared by every Retrofit that has no callFactory of its own; once set,
     * buildHttpClient returns it unchanged.
     */
    private OkHttpClient httpClient;

    /**
     * True only when both Stetho classes load; the Stetho calls below run only when it is true.
     */
    private static boolean sStethoAvailable;

    private NetworkInterceptor networkInterceptor;

    /**
     * Created eagerly; every public static method delegates to this instance.
     */
    private static Network sInstance = new Network();

    static {
        try {
            // Class.forName throws rather than returning null for a missing class, so the catch is
            // what produces false. Catching Throwable also covers linkage errors.
            sStethoAvailable = (Class.forName("com.facebook.stetho.Stetho") != null) &&
                    (Class.forName("com.facebook.stetho.okhttp3.StethoInterceptor") != null);
        } catch (Throwable e) {
            sStethoAvailable = false;
        }
    }

    private Network() {
        // One interceptor is shared by all registrations. storeRetrofit adds rules to it, and
        // buildHttpClient installs it into the client.
        networkInterceptor = new NetworkInterceptor();
    }

    public static void initialize(Context context, HttpClientConfig config) {
        sInstance.initClient(context, config);
    }

    public static boolean registerRetrofit(String netId, RetrofitConfig config) {
        // A null config is rejected with false and nothing is stored.
        if (config == null) {
            return false;
        }
        // Null and empty ids share the "buc" slot, so getRetrofit(null) finds what
        // registerRetrofit("") stored.
        String uniqueId = TextUtils.isEmpty(netId) ? "buc" : netId;
        sInstance.storeRetrofit(uniqueId, config);
        return true;
    }

    public static Retrofit getRetrofit(String netId) {
        String uniqueId = TextUtils.isEmpty(netId) ? "buc" : netId;
        // Returns null when nothing is registered under the id.
        return sInstance.findRetrofit(uniqueId);
    }

    private Retrofit findRetrofit(String netId) {
        return retrofitMap.get(netId);
    }

    private void initClient(Context context, HttpClientConfig config) {
        // This value is refreshed on every call, but the logging interceptor only reads it when
        // the client is first built.
        debuggable = isDebuggable(context);
        // The client is built only once. A second initialize, or one after a Retrofit has already
        // built the default client, leaves the existing client and its settings in place.
        if (httpClient == null) {
            if (config.debugEnabled && sStethoAvailable) {
                Stetho.initializeWithDefaults(context.getApplicationContext());
            }
            httpClient = buildHttpClient(config);
        }
    }

    private void storeRetrofit(String netId, RetrofitConfig config) {
        Retrofit retrofit = buildRetrofit(config);
        // check if has interceptor specified , add it.
        if (config.interceptors.size() > 0) {
            networkInterceptor.addRule(retrofit.baseUrl().host(), config.name, config.interceptors);
        }
        retrofitMap.put(netId, retrofit);
    }

    private Retrofit buildRetrofit(RetrofitConfig config) {
        Retrofit.Builder builder = new Retrofit.Builder();
        if (config.converterFactory != null) {
            builder.addConverterFactory(config.converterFactory);
        }
        // Null factories are skipped; the rest are added in list order, which is the order
        // Retrofit consults them.
        for (CallAdapter.Factory factory : config.callAdapterFactories) {
            if (factory != null) {
                builder.addCallAdapterFactory(factory);
            }
        }
        Call.Factory factory = config.callFactory;
        // Without a custom call factory the shared client is used. If initialize has not run yet,
        // a default client is built and kept here: 20 s timeouts, no DNS map, executor from
        // ThreadUtils, logging off unless the app was already found debuggable.
        if (factory == null) {
            if (httpClient == null) {
                httpClient = buildHttpClient(new HttpClientConfig.Builder().build());
            }
            factory = httpClient;
        }
        // Retrofit's baseUrl throws on a null or unparsable URL, so registerRetrofit then fails
        // with an exception rather than returning false.
        return builder.baseUrl(config.baseUrl).callFactory(factory).build();
    }

    private OkHttpClient buildHttpClient(HttpClientConfig config) {
        // Returning the existing client makes repeated builds give back the same instance.
        if (httpClient != null) {
            return httpClient;
        }
        // Add useful Interceptors here.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .dispatcher(new Dispatcher(config.getExecutor()));
        // One timeout value applies to connect, read and write alike (20000 ms by default). OkHttp
        // runs application interceptors in the order added, so the logging interceptor sees each
        // request after NetworkInterceptor has handled it.
        builder.connectTimeout(config.getTimeoutMillis(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getTimeoutMillis(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.getTimeoutMillis(), TimeUnit.MILLISECONDS)
                .followRedirects(true)
                .retryOnConnectionFailure(true)
                .eventListenerFactory(new GatewayEventListenerFactory())
                .addInterceptor(networkInterceptor)
                .addInterceptor(buildLoggingInterceptor(config));
        // Stetho is added as a network interceptor only when debug is enabled and the library is
        // present.
        if (config.isDebugEnabled() && sStethoAvailable) {
            builder.addNetworkInterceptor(new StethoInterceptor());
        }
        if (config.getDnsMap() != null) {
            final HashMap<String, String> dnsMap = config.getDnsMap();
            builder.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    // A hostname found in the map resolves through its mapped value, which can be
                    // another name or a literal address. Unmapped hostnames, and entries mapped to
                    // an empty string, fall back to the system resolver.
                    String host = dnsMap.get(hostname);
                    if (!TextUtils.isEmpty(host)) {
                        return Arrays.asList(InetAddress.getAllByName(host));
                    }
                    return SYSTEM.lookup(hostname);
                }
            });
        }
        if (config.isTrustAll()) {
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return true;
                }
            });
            final X509TrustManager[] trustAllCerts = new X509TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(
                        java.security.cert.X509Certificate[] chain,
                        String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(
                        java.security.cert.X509Certificate[] chain,
                        String authType) throws CertificateException {
                }

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return new java.security.cert.X509Certificate[]{};
                }
            }};
            // Install the all-trusting trust manager

            SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustAllCerts, new SecureRandom());
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustAllCerts[0]);
            } catch (GeneralSecurityException ignored) {
            }
        } else if (config.getSslSocketFactory() != null && config.getTrustManager() != null) {
            // Custom TLS settings apply only when both the socket factory and the trust manager
            // are set, since OkHttp takes them as a pair.
            builder.sslSocketFactory(config.getSslSocketFactory(), config.getTrustManager());
        }
        return builder.build();
    }

    private Interceptor buildLoggingInterceptor(HttpClientConfig config) {
        // Logging is on when either the app is debuggable or the config enables debug; it logs at
        // BASIC level with INFO priority.
        return new LoggingInterceptor.Builder()
                .setEnabled(debuggable || config.debugEnabled)
                .setLevel(Level.BASIC)
                .setPriority(Log.INFO)
                .setRequestTag("OkhttpRequest")
                .setResponseTag("OkhttpResponse")
                .build();
    }

    /**
     * @return return true if app can debug else false
     */
    private boolean isDebuggable(Context context) {
        // A null context counts as not debuggable.
        if (context == null) {
            return false;
        }
        return context.getApplicationInfo() != null && (context.getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Options read by buildHttpClient. Instances come only from Builder, which supplies
     * ThreadUtils' executor when none is given.
     */
    public static class HttpClientConfig {
        private boolean trustAll = false;

        private long timeoutMillis = 20 * 1000;

        private SSLSocketFactory sslSocketFactory;

        private X509TrustManager trustManager;

        /**
         * Given to OkHttp's Dispatcher, which runs asynchronous calls on it.
         */
        private final ExecutorService executor;

        /**
         * Maps a hostname to the host to resolve instead; null means only the system resolver is
         * used.
         */
        private HashMap<String, String> dnsMap;

        private boolean debugEnabled = false;

        private HttpClientConfig(boolean trustAll, long timeout, ExecutorService executorService,
                                 HashMap<String, String> dnsMap, boolean debugEnabled) {
            this.timeoutMillis = timeout;
            this.trustAll = trustAll;
            this.executor = executorService;
            this.dnsMap = dnsMap;
            this.debugEnabled = debugEnabled;
        }

        public SSLSocketFactory getSslSocketFactory() {
            return sslSocketFactory;
        }

        public X509TrustManager getTrustManager() {
            return trustManager;
        }

        public boolean isTrustAll() {
            return trustAll;
        }

        long getTimeoutMillis() {
            return timeoutMillis;
        }

        public ExecutorService getExecutor() {
            return this.executor;
        }

        public HashMap<String, String> getDnsMap() {
            return this.dnsMap;
        }

        boolean isDebugEnabled() {
            return this.debugEnabled;
        }

        public static class Builder {
            boolean trustAll = false;
            long timeoutMillis = 20 * 1000;
            ExecutorService executor;
            HashMap<String, String> dnsMap;

            private boolean debugEnabled = false;

            public Builder setTrustAll(boolean trustAll) {
                this.trustAll = trustAll;
                return this;
            }

            public HttpClientConfig build() {
                // A null executor falls back to ThreadUtils.getExecutor() at build time.
                return new HttpClientConfig(trustAll, timeoutMillis,
                        executor == null ? ThreadUtils.getExecutor() : executor, dnsMap, debugEnabled);
            }
        }
    }
}
