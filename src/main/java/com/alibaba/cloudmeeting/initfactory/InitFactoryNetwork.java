/*
 * Builds the network init config with three named API clients: UemControl, Meeting and Auth. Each
 * client gets its own user-info provider, endpoint, credentials and HTTPS setting, chosen by the
 * platform environment. createConfig first builds the base config from the common config, then
 * applies the trust-all flag, then adds the clients in that order. UemControl and Auth are two
 * separate results of initAuthMeetingNetwork, so renaming the first leaves the second named Auth.
 */
package com.alibaba.cloudmeeting.initfactory;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.cloudmeeting.BuildConfig;
import com.alibaba.cloudmeeting.appbase.network.INetworkUserInfoProvider;
import com.alibaba.cloudmeeting.appbase.network.NetworkInitConfigBuilder;
import com.alibaba.cloudmeeting.appbase.network.NetworkInitConfigs;
import com.alibaba.cloudmeeting.appbase.network.NetworkInitializer;
import com.alibaba.cloudmeeting.utils.SecurityStorageUtils;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.baseutil.Platform;
import com.obravex.footstone.libinit.InitializerFactory;
import com.obravex.thanosapiservice.user.IUserService;

import java.util.HashMap;

/**
 * 网络 初始化工厂类
 */
public class InitFactoryNetwork extends InitializerFactory<NetworkInitializer, NetworkInitConfigs> {

    public InitFactoryNetwork(Application application, boolean isMainProcess) {
        super(application, isMainProcess);
    }

    @Override
    public Class<NetworkInitializer> getInitializerType() {
        return NetworkInitializer.class;
    }

    @Override
    public NetworkInitConfigs createConfig() {

        NetworkInitConfigBuilder builder = new NetworkInitConfigBuilder(NetworkInitConfigs.class);
        builder.setCommonInitConfig(
                InitFactoryCommonConfig.createCommonInitConfig(application, isMainProcess));
        // Building happens before the trust-all flag and the clients are set, so those go on the
        // built object rather than the builder.
        NetworkInitConfigs networkInitConfigs = builder.build();
        // Trust-all follows BuildConfig.trustAllServer, which is "false" in this build.
        networkInitConfigs.setTrustAllServer("true".equals(BuildConfig.trustAllServer));
        NetworkInitConfigs.NetworkConfig uemControlNetworkConfig = initAuthMeetingNetwork();
        // Replaces the name Auth given inside initAuthMeetingNetwork.
        uemControlNetworkConfig.setNetworkName("UemControl");
        networkInitConfigs.addConfig(uemControlNetworkConfig);
        networkInitConfigs.addConfig(initMeetingNetwork());
        networkInitConfigs.addConfig(initAuthMeetingNetwork());

        return networkInitConfigs;
    }

    /**
     * Public and static, so it can build an Auth-style config without a factory instance, and
     * every call returns a new config with a new provider and signer.
     */
    public static NetworkInitConfigs.NetworkConfig initAuthMeetingNetwork() {
        NetworkInitConfigs.NetworkConfig authMeetingNetworkConfig = new NetworkInitConfigs.NetworkConfig();
        authMeetingNetworkConfig.setUserInfoProvider(new INetworkUserInfoProvider() {
            @Override
            public HashMap<String, String> getBaseUserParam() {
                // The user service is looked up on each call, so the values come from whatever
                // service is registered at that moment; with no such service the provider returns
                // null instead of a map.
                IUserService globalService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
                if (globalService != null) {
                    HashMap<String, String> baseUserParam = new HashMap<>();
                    // Unlike the Meeting provider, each key here is added only when the service
                    // gives a non-empty value; for example, an empty tenant code, an empty account
                    // and umid "u1" yield just umid=u1.
                    if (!TextUtils.isEmpty(globalService.getTenantCode())) {
                        baseUserParam.put("tenantCode", String.valueOf(1));
                    }

                    if (!TextUtils.isEmpty(globalService.getUserAccount())) {
                        baseUserParam.put("account", globalService.getUserAccount());
                    }

                    if (!TextUtils.isEmpty(globalService.getUMID())) {
                        baseUserParam.put("umid", globalService.getUMID());
                    }
                    return baseUserParam;
                }
                return null;
            }
        });

        authMeetingNetworkConfig.setNetworkName("Auth");

        // Dev uses plain HTTP and the Auth-specific dev key pair, while any other environment uses
        // HTTPS and the shared api_ak and api_sk keys.
        if (Platform.isDev()) {
            authMeetingNetworkConfig.setNetworkDomain("203.0.113.10:7001");
            authMeetingNetworkConfig.setNetworkAK(SecurityStorageUtils.getSecurityValue("dev_api_ak_auth"));
            authMeetingNetworkConfig.setNetworkSK(SecurityStorageUtils.getSecurityValue("dev_api_sk_auth"));
            authMeetingNetworkConfig.setUseHttps(false);
        } else {
            if (Platform.isPre()) {
                authMeetingNetworkConfig.setNetworkDomain("api.example");
            } else {
                authMeetingNetworkConfig.setNetworkDomain("api.example");
            }

            authMeetingNetworkConfig.setNetworkAK(SecurityStorageUtils.getSecurityValue("api_ak"));
            authMeetingNetworkConfig.setNetworkSK(SecurityStorageUtils.getSecurityValue("api_sk"));
            authMeetingNetworkConfig.setUseHttps(true);
        }
        authMeetingNetworkConfig.setSignatureProvider(new NetworkSignaturer());
        return authMeetingNetworkConfig;
    }

    /**
     * Unlike initAuthMeetingNetwork, this is private and tied to an instance, and only
     * createConfig calls it.
     */
    private NetworkInitConfigs.NetworkConfig initMeetingNetwork() {

        NetworkInitConfigs.NetworkConfig meetingNetworkConfig = new NetworkInitConfigs.NetworkConfig();
        meetingNetworkConfig.setUserInfoProvider(new INetworkUserInfoProvider() {
            @Override
            public HashMap<String, String> getBaseUserParam() {
                IUserService globalService = BundlePlatform.getBundleContext().getGlobalService(IUserService.class);
                if (globalService != null) {
                    HashMap<String, String> baseUserParam = new HashMap<>();
                    // tenantCode and account are always present in this map, and account falls
                    // back to "-1" when the service gives none; an empty account with umid "u1"
                    // yields tenantCode=1, account=-1, umid=u1.
                    baseUserParam.put("tenantCode", String.valueOf(1));
                    if (!TextUtils.isEmpty(globalService.getUserAccount())) {
                        baseUserParam.put("account", globalService.getUserAccount());
                    } else {
                        baseUserParam.put("account", "-1");
                    }

                    if (!TextUtils.isEmpty(globalService.getUMID())) {
                        baseUserParam.put("umid", globalService.getUMID());
                    }
                    return baseUserParam;
                }
                return null;
            }
        });
        // The signer is set before the environment branch here, the reverse of the Auth config's
        // order, and each config gets its own NetworkSignaturer instance.
        meetingNetworkConfig.setSignatureProvider(new NetworkSignaturer());
        meetingNetworkConfig.setNetworkName("Meeting");

        // Same environment split as the Auth config, but dev reads the meeting-specific key pair.
        if (Platform.isDev()) {
            meetingNetworkConfig.setNetworkDomain("203.0.113.10:7001");
            meetingNetworkConfig.setNetworkAK(SecurityStorageUtils.getSecurityValue("dev_api_ak_meet"));
            meetingNetworkConfig.setNetworkSK(SecurityStorageUtils.getSecurityValue("dev_api_sk_meet"));
            meetingNetworkConfig.setUseHttps(false);
        } else {
            if (Platform.isPre()) {
                meetingNetworkConfig.setNetworkDomain("api.example");
            } else {
                meetingNetworkConfig.setNetworkDomain("api.example");
            }

            meetingNetworkConfig.setNetworkAK(SecurityStorageUtils.getSecurityValue("api_ak"));
            meetingNetworkConfig.setNetworkSK(SecurityStorageUtils.getSecurityValue("api_sk"));
            meetingNetworkConfig.setUseHttps(true);
        }
        return meetingNetworkConfig;
    }
}
