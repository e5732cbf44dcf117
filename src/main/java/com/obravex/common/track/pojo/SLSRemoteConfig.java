/*
 * Immutable holder of the five strings an SLS client needs: where logs go (endpoint, project, log
 * store) and the key pair it signs with. Values are kept exactly as given, with no null or empty
 * check.
 */
package com.obravex.common.track.pojo;

/**
 * Where an SLS client sends its logs, and the keys it signs with.
 */
public class SLSRemoteConfig {
    private final String endpoint;
    private final String project;
    private final String logStore;
    private final String accessKeyId;
    private final String accessKeySecret;

    /**
     * All five parameters are Strings, so passing them in a swapped order still compiles. Keep the
     * order endpoint, project, logStore, key id, secret.
     */
    public SLSRemoteConfig(String endpoint, String project, String logStore, String accessKeyId, String accessKeySecret) {
        this.endpoint = endpoint;
        this.project = project;
        this.logStore = logStore;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getProject() {
        return project;
    }

    public String getLogStore() {
        return logStore;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }
}
