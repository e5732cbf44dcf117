/*
 * Bundles one app key with a remote config and an upload config. All three are set only by the
 * public constructor and exposed through getters.
 */
package com.obravex.common.track.pojo;

public class SLSWholeConfig {

    private SLSRemoteConfig remoteConfig;
    private SLSUploadConfig uploadConfig;
    private String appKey;

    /**
     * Private and leaves all three fields null; other classes can't call it.
     */
    private SLSWholeConfig(){
    }

    public SLSWholeConfig(String appKey, SLSRemoteConfig remoteConfig, SLSUploadConfig uploadConfig){
        this.appKey = appKey;
        this.remoteConfig = remoteConfig;
        this.uploadConfig = uploadConfig;
    }

    public SLSRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public SLSUploadConfig getUploadConfig() {
        return uploadConfig;
    }

    public String getAppKey() {
        return appKey;
    }
}
