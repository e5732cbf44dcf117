package com.obravex.network.interceptor;

import android.text.TextUtils;

import com.obravex.network.RequestInterceptor;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Applies per-host rules: a User-Agent override and a chain of RequestInterceptors that rewrite
 * each attempt and can ask for a retry.
 */
public class NetworkInterceptor implements Interceptor {
    static class Rule {
        final String userAgent;
        final List<RequestInterceptor> interceptors;

        Rule(String userAgent, List<RequestInterceptor> interceptors) {
            this.userAgent = userAgent;
            this.interceptors = interceptors;
        }
    }

    /**
     * Keyed by exact host; addRule replaces any earlier rule for the same host. A concurrent map,
     * so rules can be added while requests run.
     */
    private ConcurrentHashMap<String, Rule> rules = new ConcurrentHashMap<>();

    public void addRule(String host, String userAgent, List<RequestInterceptor> interceptors) {
        rules.put(host, new Rule(userAgent, interceptors));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String host = request.url().host();
        Rule rule = rules.get(host);
        // Hosts without a rule pass through untouched.
        if (rule == null) {
            return chain.proceed(request);
        }
        request = withUserAgent(request, rule.userAgent);
        int requestCount = 0;
        while (true) {
            // Each attempt restarts from the User-Agent request, so interceptor rewrites do not
            // stack across retries.
            Request wrappedRequest = request;
            for (RequestInterceptor interceptor : rule.interceptors) {
                wrappedRequest = interceptor.processRequest(wrappedRequest);
            }
            Response response = chain.proceed(wrappedRequest);
            boolean isRetry = false;
            // The same body text goes to every needRetry check; requestCount is 0 on the first
            // attempt.
            String bodyJson = response.peekBody(2048L).string();
            for (RequestInterceptor interceptor : rule.interceptors) {
                if (interceptor.needRetry(bodyJson, requestCount, response)) {
                    isRetry = true;
                    break;
                }
            }

            // The rejected response is closed before the next attempt. The loop ends only when no
            // interceptor asks for a retry.
            if (isRetry) {
                response.close();
                requestCount++;
                continue;
            }

            return response;
        }
    }

    private Request withUserAgent(Request request, String userAgent) {
        // A null or empty userAgent leaves the request unchanged.
        if (!TextUtils.isEmpty(userAgent)) {
            Request.Builder newBuilder = request.newBuilder();
            newBuilder.removeHeader("User-Agent").addHeader("User-Agent", userAgent);
            return newBuilder.build();
        }
        return request;
    }
}
