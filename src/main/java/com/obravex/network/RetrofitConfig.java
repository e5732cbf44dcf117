/*
 * Carries what Network needs to build and register one Retrofit: base URL, name, request
 * interceptors, converter factory, call adapter factories and an optional call factory. Builder
 * collects these, drops null interceptors and null call adapter factories, and build hands them to
 * the package-private constructor.
 */
package com.obravex.network;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import retrofit2.CallAdapter;
import retrofit2.Converter;

public class RetrofitConfig {

    final String baseUrl;
    final String name;

    /**
     * When non-empty, Network adds a rule to its shared interceptor under this base URL's host and
     * name.
     */
    final List<RequestInterceptor> interceptors;

    /**
     * Optional; when null, Network adds no converter factory.
     */
    final Converter.Factory converterFactory;
    final List<CallAdapter.Factory> callAdapterFactories;

    /**
     * When null, Network uses its shared OkHttpClient and builds a default one if none exists yet.
     */
    final Call.Factory callFactory;

    RetrofitConfig(String baseUrl, String name, @NonNull List<RequestInterceptor> interceptors,
                   Converter.Factory converterFactory,
                   @NonNull List<CallAdapter.Factory> callAdapterFactories, Call.Factory callFactory) {
        this.baseUrl = baseUrl;
        this.name = name;
        this.interceptors = interceptors;
        this.converterFactory = converterFactory;
        this.callAdapterFactories = callAdapterFactories;
        this.callFactory = callFactory;
    }

    public static class Builder {
        private String baseUrl;
        private String name;

        private List<RequestInterceptor> interceptors = new ArrayList<>();
        private Converter.Factory converterFactory;
        private List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();

        private Call.Factory callFactory;

        /**
         * add interceptor to control request behavior
         *
         * @return builder
         */
        public Builder addInterceptor(RequestInterceptor interceptor) {
            // Null is skipped rather than stored, so the list handed to Network holds no nulls.
            if (interceptor == null) {
                return this;
            }
            interceptors.add(interceptor);
            return this;
        }

        /**
         * set base url to register Retrofit client
         *
         * @param url base url
         * @return builder
         */
        public Builder setBaseUrl(String url) {
            // Not checked here; Retrofit rejects a null or unparsable URL when Network builds from
            // this config.
            this.baseUrl = url;
            return this;
        }

        /**
         * use customized call adapter factory
         *
         * @param callAdapterFactory {@link CallAdapter.Factory}
         * @return builder
         */
        public Builder addCallAdapterFactory(CallAdapter.Factory callAdapterFactory) {
            if (callAdapterFactory != null) {
                callAdapterFactories.add(callAdapterFactory);
            }
            return this;
        }

        /**
         * Set the converter factory to deserialize the response
         *
         * @param factory {@link Converter.Factory}
         * @return builder
         */
        public Builder setConverterFactory(Converter.Factory factory) {
            this.converterFactory = factory;
            return this;
        }

        /**
         * to build a RetrofitConfig
         *
         * @return RetrofitConfig
         */
        public RetrofitConfig build() {
            // Both lists stay tied to this builder: interceptors as a read-only view and call
            // adapter factories as the same list. Adding to this builder after build therefore
            // also changes configs it has already built.
            return new RetrofitConfig(baseUrl, name, Collections.unmodifiableList(interceptors),
                    converterFactory, callAdapterFactories, callFactory);
        }
    }
}
