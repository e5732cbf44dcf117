/*
 * Sets up the shared HTTP client and registers one Retrofit configuration per NetworkConfig. init
 * initialises Network first, then handles each config in turn. For each one it builds an
 * AuthRequestInterceptor, whose constructor also stores the AuthDetail in a static map, and a call
 * adapter that pairs AuthResponseConverter with a response tracker.
 */
package com.alibaba.cloudmeeting.appbase.network;

import com.alibaba.cloudmeeting.appbase.network.NetworkInitConfigs.NetworkConfig;
import com.alibaba.cloudmeeting.appbase.network.tracker.ExMonitorRxJava2ProxyAdapterFactory;
import com.alibaba.cloudmeeting.appbase.network.tracker.GateWayResponseTracker;
import com.obravex.baseutil.Platform;
import com.obravex.footstone.libinit.BaseInitializer;
import com.obravex.network.Network;
import com.obravex.network.ResponseConverter;
import com.obravex.network.RetrofitConfig;
import com.obravex.network.convert.FastJsonConvertFactory;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 网络初始化器
 */
public class NetworkInitializer extends BaseInitializer<NetworkInitConfigs> {
    @Override
    public boolean init(final NetworkInitConfigs initConfigs) {
        if (null == initConfigs) {
            // Returns false without touching the network library when no config holder is given.
            return false;
        }
        List<NetworkConfig> configs = initConfigs.getConfigs();
        if (null == configs) {
            return false;
        }

        Network.HttpClientConfig.Builder builder = new Network.HttpClientConfig.Builder();
        // Trust-all is enabled when the config asks for it or when the build is a dev build.
        boolean trustAll = initConfigs.trustAllServer() | Platform.isDev();
        builder.setTrustAll(trustAll);
        // The client is initialised once, before the loop registers any network.
        Network.initialize(Platform.getContext(), builder.build());

        for (NetworkConfig config : configs) {
            initNetworkWithConfig(config);
        }
        return true;
    }

    /**
     * 根据配置初始化要使用的网络接口
     * @param config
     */
    private void initNetworkWithConfig(final NetworkConfig config) {
        RetrofitConfig retrofitConfig = getAuthRetrofitConfig(config, new AuthResponseConverter());
        Network.registerRetrofit(config.getNetworkName(), retrofitConfig);
    }

    /**
     * 获取认证的RetrofitConfig
     * @param config
     * @param converter
     * @return
     */
    private RetrofitConfig getAuthRetrofitConfig(final NetworkConfig config,
                                                 final ResponseConverter converter) {
        // The base URL is computed here, so the cloudmeeting.server property takes effect only if
        // it is set before init runs.
        final String networkDomain = config.getNetworkDomain();
        // The AK and SK become the X-Ca-Key header value and the signing secret. The providers are
        // passed through as they are and may be null.
        AuthRequestInterceptor interceptor = new AuthRequestInterceptor(config.getNetworkName(),
                new AuthDetail(config.getNetworkAK(), config.getNetworkSK(),
                        config.getUserInfoProvider(),
                        config.getDataSignatureProvider()));
        RetrofitConfig.Builder builder = new RetrofitConfig.Builder();
        builder.setBaseUrl(networkDomain)
                .setConverterFactory(new FastJsonConvertFactory())
                .addCallAdapterFactory(ExMonitorRxJava2ProxyAdapterFactory.createWithScheduler(converter,
                        new GateWayResponseTracker(),
                        Schedulers.io()))
                .addInterceptor(interceptor);
        return builder.build();
    }
}
