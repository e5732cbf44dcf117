/*
 * Logs each OkHttp request and response through LogPrinter, after stamping the Builder's headers
 * and query parameters onto the request. The Builder holds all configuration, and intercept reads
 * it on every call. Printing runs inline or, when an executor is set, as Runnables on that
 * executor. In mock mode the network is skipped and a 200 response is built from the
 * BufferListener's JSON after a delay. Textual response bodies are read whole for logging and then
 * handed on in a new body.
 */
package com.obravex.network.logger;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An OkHttp Interceptor which logs request and response information.
 */
public class LoggingInterceptor implements Interceptor {

    /**
     * The Builder is kept rather than copied, so later changes to its level, tags, priority or
     * maps reach this interceptor; only enabled is fixed at build time.
     */
    private final Builder builder;
    private final boolean enabled;

    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
        enabled = builder.enabled;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Builder headers are stamped on every request, even with logging off; header() replaces
        // any existing value for the same name.
        HashMap<String, String> headers = builder.getHeaders();
        if(headers.size()>0){
            Request.Builder newBuilder = request.newBuilder();
            for (String key:headers.keySet()) {
                newBuilder.header(key,headers.get(key));
            }
            request = newBuilder.build();
        }
        HashMap<String, String> queries = builder.getQueries();
        if(queries.size()>0){
            // Built from the full URL, so existing parameters stay; addQueryParameter appends, so
            // ?a=1 plus a builder entry a=2 gives ?a=1&a=2.
            HttpUrl.Builder urlBuilder = request.url().newBuilder(request.url().toString());
            for (String key:queries.keySet()) {
                urlBuilder.addQueryParameter(key, queries.get(key));
            }
            request = request.newBuilder().url(urlBuilder.build()).build();
        }

        // This early return also skips mock mode, so a mock response is produced only when logging
        // is enabled and the level is not NONE.
        if (!enabled || builder.getLevel() == Level.NONE) {
            return chain.proceed(request);
        }

        RequestBody requestBody = request.body();
        String contentType = null;
        // contentType stays null with no body or no media type, which sends the request to the
        // last branch.
        if (requestBody != null && requestBody.contentType() != null) {
            contentType = requestBody.contentType().toString();
        }

        final Executor executor = builder.executor;
        // isTextual is tested first, so a type matching both tests is logged as text.
        if (isTextual(contentType)) {
            // With an executor, printing runs asynchronously and may finish after the network
            // call.
            if (executor != null) {
                executor.execute(textRequestTask(builder, request));
            } else {
                LogPrinter.printTextRequest(builder, request);
            }
        } else if (isFormEncoded(contentType)) {
            if (executor != null) {
                executor.execute(formRequestTask(builder, request));
            } else {
                LogPrinter.printFormRequest(builder, request);
            }
        } else {
            if (executor != null) {
                executor.execute(requestTask(builder, request));
            } else {
                LogPrinter.printOtherRequest(builder, request);
            }
        }
        // Inline request printing happens before this point, so tookMs covers only the mock delay
        // or the rest of the chain.
        long startNs = System.nanoTime();
        Response response;
        if(builder.mock){
            try {
                // An interruption is printed and the mock response is still built.
                TimeUnit.MILLISECONDS.sleep(builder.mockDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The mock records chain.request(), the request without the added headers and queries,
            // and always reports code 200, message Mock and HTTP_2.
            response = new okhttp3.Response.Builder()
                    .body(ResponseBody.create(MediaType.parse("application/json"), builder.mockListener.getJsonResponse(request)))
                    .request(chain.request())
                    .protocol(Protocol.HTTP_2)
                    .message("Mock")
                    .code(200)
                    .build();
        }else {
            response = chain.proceed(request);
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        List<String> segmentList = request.url().pathSegments();
        String protocol = response.protocol().toString();
        int code = response.code();
        // success is true for codes 200 to 299.
        boolean success = response.isSuccessful();
        String message = response.message();
        ResponseBody responseBody = response.body();
        MediaType contentType2 = responseBody.contentType();
        // A body without a media type takes the non-text branch and is returned untouched.
        String contentType3 = contentType2 != null ? contentType2.toString() : null;
        if (isTextual(contentType3)) {
            // The body is read whole into memory; downstream callers receive whatever
            // normalizeBody returns, not the original bytes.
            String json = LogPrinter.normalizeBody(responseBody.string());
            // The response's own request is used here, which may differ from request after later
            // interceptors rewrite it.
            String url = response.request().url().toString();
            if (executor != null) {
                executor.execute(textResponseTask(builder, tookMs, success, code, protocol, json, segmentList, message, url));
            } else {
                LogPrinter.printTextResponse(builder, tookMs, success, code, protocol, json, segmentList, message, url);
            }
            // The body was consumed above, so the response is rebuilt with a fresh one.
            responseBody = ResponseBody.create(contentType2, json);
            return response.newBuilder().body(responseBody).build();
        } else {
            if (executor != null) {
                executor.execute(responseTask(builder, tookMs, success, code, protocol, segmentList, message));
            } else {
                LogPrinter.printResponse(builder, tookMs, success, code, protocol, segmentList, message);
            }
        }
        return response;
    }

    /**
     * Substring match on the full type string, so "application/json; charset=utf-8" and
     * "text/html" both count as text.
     */
    private boolean isTextual(String contentType) {
        return contentType != null && (contentType.contains("json") || contentType.contains("xml")
                || contentType.contains("plain") || contentType.contains("html"));
    }

    private boolean isFormEncoded(String contentType) {
        return contentType != null && contentType.contains("x-www-form-urlencoded");
    }

    /**
     * Each task factory captures only final values, so a Runnable run later on the executor prints
     * the values taken at intercept time.
     */
    private static Runnable textRequestTask(final Builder builder, final Request request) {
        return new Runnable() {
            @Override
            public void run() {
                LogPrinter.printTextRequest(builder, request);
            }
        };
    }

    private static Runnable formRequestTask(final Builder builder, final Request request) {
        return new Runnable() {
            @Override
            public void run() {
                LogPrinter.printFormRequest(builder, request);
            }
        };
    }

    private static Runnable requestTask(final Builder builder, final Request request) {
        return new Runnable() {
            @Override
            public void run() {
                LogPrinter.printOtherRequest(builder, request);
            }
        };
    }

    /**
     * json is already the normalized text, so this task never touches the response body.
     */
    private static Runnable textResponseTask(final Builder builder, final long tookMs, final boolean success,
                                             final int code, final String protocol, final String json,
                                             final List<String> segmentList, final String message, final String url) {
        return new Runnable() {
            @Override
            public void run() {
                LogPrinter.printTextResponse(builder, tookMs, success, code, protocol, json, segmentList, message, url);
            }
        };
    }

    private static Runnable responseTask(final Builder builder, final long tookMs, final boolean success,
                                         final int code, final String protocol, final List<String> segmentList,
                                         final String message) {
        return new Runnable() {
            @Override
            public void run() {
                LogPrinter.printResponse(builder, tookMs, success, code, protocol, segmentList, message);
            }
        };
    }

    /**
     * Holds the settings the interceptor reads on each call; defaults are disabled, level BASIC,
     * priority INFO, no executor, no logger and no mock.
     */
    public static class Builder {

        /**
         * Static, so every builder falls back to the same tag.
         */
        private static String defaultTag = "LoggingI";
        private boolean enabled;
        private boolean mock;
        private long mockDelay;
        private BufferListener mockListener;
        private HttpLogger logger;
        private String requestTag;
        private String responseTag;
        private boolean debug = false;
        private Executor executor;
        private int priority = Log.INFO;
        private Level level = Level.BASIC;
        /**
         * getHeaders and getQueries return these same maps rather than copies.
         */
        private final HashMap<String, String> headers = new HashMap<>();
        private final HashMap<String, String> queries = new HashMap<>();

        int getPriority() {
            return priority;
        }

        Level getLevel() {
            return level;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        HashMap<String, String> getHeaders() {
            return headers;
        }

        HashMap<String, String> getQueries() {
            return queries;
        }

        /**
         * A null or empty tag falls back to the default, so setRequestTag("") logs requests under
         * LoggingI.
         */
        String tagFor(boolean isRequest) {
            if (isRequest) {
                return TextUtils.isEmpty(requestTag) ? defaultTag : requestTag;
            } else {
                return TextUtils.isEmpty(responseTag) ? defaultTag : responseTag;
            }
        }

        HttpLogger getLogger() {
            return logger;
        }

        boolean isDebug() {
            return debug;
        }

        /**
         * The request tag plays the role of an identifier for the request being executed,
         * the default tag is used when it is empty.
         */
        public Builder setRequestTag(String requestTag) {
            this.requestTag = requestTag;
            return this;
        }

        /**
         * The response tag plays the role of an identifier for the response being handled,
         * the default tag is used when it is empty.
         */
        public Builder setResponseTag(String responseTag) {
            this.responseTag = responseTag;
            return this;
        }

        /**
         * Read once in the LoggingInterceptor constructor, so calling this after build() does not
         * change an interceptor already built.
         */
        public Builder setEnabled(boolean isEnabled) {
            enabled = isEnabled;
            return this;
        }

        /**
         * Custom priority of logs.
         */
        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Each call makes a new interceptor sharing this builder, so every one of them sees later
         * level, tag or priority changes.
         */
        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
