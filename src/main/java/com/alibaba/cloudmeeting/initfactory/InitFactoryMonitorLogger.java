/*
 * Configures the monitor logger to upload through SLS, using a default SLS config that carries
 * only an upload policy plus a list of named extra SLS clients. createConfig adds one client named
 * alimeeting, built from the endpoint, project, log store and access key fields. It then sets the
 * agent, the remote type and the build name.
 */
package com.alibaba.cloudmeeting.initfactory;

import android.app.Application;

import com.obravex.common.track.MonitorLoggerInitConfig;
import com.obravex.common.track.MonitorLoggerInitializer;
import com.obravex.common.track.pojo.SLSRemoteConfig;
import com.obravex.common.track.pojo.SLSUploadConfig;
import com.obravex.common.track.pojo.SLSWholeConfig;
import com.obravex.footstone.libinit.InitializerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控上报组件
 */
public class InitFactoryMonitorLogger extends InitializerFactory<MonitorLoggerInitializer, MonitorLoggerInitConfig> {

    /**
     * These five fields are passed to SLSRemoteConfig in declaration order: endpoint, project, log
     * store, key id and key secret.
     */
    private String endpoint = "http://cn-hangzhou.log.aliyuncs.com";
    private String defaultProject = "ali-info-terminal-client";
    private String defaultLogStore = "alilang-client-log";
    private String realKeyAccessKeyID = "defSLSAccessKeyId";
    private String realKeyAccessKeySecret = "defSLSAccessKeySecret";

    /**
     * Kept across calls and only appended to, so each createConfig call adds another alimeeting
     * entry.
     */
    private List<SLSWholeConfig> minorSlsClientList = new ArrayList<>();

    public InitFactoryMonitorLogger(Application application, boolean isMainProcess) {
        super(application, isMainProcess);
    }

    @Override
    public Class<MonitorLoggerInitializer> getInitializerType() {
        return MonitorLoggerInitializer.class;
    }

    @Override
    public MonitorLoggerInitConfig createConfig() {

        // The trailing null leaves this client without its own upload config.
        minorSlsClientList.add(
                new SLSWholeConfig(
                        "alimeeting",
                        new SLSRemoteConfig(
                                endpoint,
                                defaultProject,
                                defaultLogStore,
                                realKeyAccessKeyID,
                                realKeyAccessKeySecret
                        ), null
                )
        );

        MonitorLoggerInitConfig.Builder builder = new MonitorLoggerInitConfig.Builder(MonitorLoggerInitConfig.class);
        builder.setCommonInitConfig(InitFactoryCommonConfig.createCommonInitConfig(application, isMainProcess));

        // The main SLS config passes null for its first two parts and sets only the upload policy.
        builder
            .setAgent("AlilangOpenPlatform")
            .setRemoteType("sls")
            .setSlsConfig(new SLSWholeConfig(null, null,
                    new SLSUploadConfig.Builder().setPolicy(5000).build())
            )
            .setSlsConfigList(minorSlsClientList)
            .setBuild("com.alibaba.cloudmeeting");
        return builder.build();
    }

}
