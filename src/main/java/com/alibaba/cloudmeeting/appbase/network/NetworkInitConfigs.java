/*
 * Configuration read by NetworkInitializer. It holds a list of per-network settings, each later
 * registered under its name with its own auth interceptor, and a flag that makes the HTTP client
 * trust all servers. Callers fill it through addConfig and setTrustAllServer before initialisation
 * reads it.
 */
package com.alibaba.cloudmeeting.appbase.network;

import com.obravex.footstone.libinit.BaseInitConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络库的配置信息
 */

public class NetworkInitConfigs extends BaseInitConfig {

    /**
     * Starts empty, so the initializer gets an empty list, not null, when no config was added.
     */
    private List<NetworkConfig> configs = new ArrayList<>();

    private boolean trustAllServer;

    public void setTrustAllServer(final boolean trustAllServer) {
        this.trustAllServer = trustAllServer;
    }

    public void addConfig(NetworkConfig config) {
        configs.add(config);
    }

    public List<NetworkConfig> getConfigs() {
        // Returns the held list itself, so items added through it also reach the initializer.
        return configs;
    }

    public boolean trustAllServer() {
        return trustAllServer;
    }

    /**
     * 网络接口配置类对象
     */
    public static class NetworkConfig {

        /** 网络名 */
        private String networkName;

        /** 网络域名 */
        private String networkDomain;

        /** 网络AK */
        private String networkAK;

        /** 网络密钥 */
        private String networkSK;

        /** 网络是否采用https */
        private boolean useHttps = true;

        /** 用户信息提供对象 */
        private INetworkUserInfoProvider userInfoProvider;

        /** 数据签名对象 */
        private INetworkSignatureProvider dataSignatureImpl;


        public void setUserInfoProvider(INetworkUserInfoProvider userInfoProvider) {
            this.userInfoProvider = userInfoProvider;
        }

        public void setSignatureProvider(INetworkSignatureProvider signatureImpl) {
            this.dataSignatureImpl = signatureImpl;
        }

        public void setUseHttps(final boolean useHttps) {
            this.useHttps = useHttps;
        }

        /**
         * 获取用户信息提供对象
         * @return
         */
        public INetworkUserInfoProvider getUserInfoProvider() {
            return userInfoProvider;
        }

        /**
         * 获取数据签名提供对象
         * @return
         */
        public INetworkSignatureProvider getDataSignatureProvider() {
            return dataSignatureImpl;
        }

        public void setNetworkDomain(String networkDomain) {
            this.networkDomain = networkDomain;
        }

        public void setNetworkAK(String networkAK) {
            // The AK becomes the X-Ca-Key header value and the SK becomes the signing secret when
            // the initializer builds the AuthDetail.
            this.networkAK = networkAK;
        }

        public void setNetworkSK(String networkSK) {
            this.networkSK = networkSK;
        }

        /**
         * 获取网络域名
         * @return
         */
        public String getNetworkDomain() {
            // A stand-in backend on this machine, when one is set, takes every network's calls.
            String server = System.getProperty("cloudmeeting.server");
            // When the cloudmeeting.server system property is set, it is returned unchanged with
            // no scheme added, and useHttps is ignored.
            if (server != null) {
                return server;
            }
            return useHttps ? "https://" + networkDomain : "http://" + networkDomain;
        }

        /**
         * 获取网络AK
         * @return
         */
        public String getNetworkAK() {
            return networkAK;
        }

        /**
         * 获取网络密钥
         * @return
         */
        public String getNetworkSK() {
            return networkSK;
        }

        /**
         * 设置网络名
         * @param networkName
         */
        public void setNetworkName(final String networkName) {
            this.networkName = networkName;
        }

        /**
         * 获取网络名
         * @return
         */
        public String getNetworkName() {
            return networkName;
        }
    }
}
