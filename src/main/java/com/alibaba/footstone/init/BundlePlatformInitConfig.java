/*
 * Holds the asset file name the bundle platform loads from and an optional executor, on top of the
 * common init settings from the base class. Values are set only through the nested Builder, which
 * writes them onto the config object held by the base builder.
 */
package com.alibaba.footstone.init;

import com.obravex.footstone.libinit.BaseInitConfig;

import java.util.concurrent.ExecutorService;

public final class BundlePlatformInitConfig extends BaseInitConfig {

    private String assetFileName;
    private ExecutorService executorService;

    public String getAssetFileName() {
        return assetFileName;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Setters return the builder itself for chaining; the class given to the constructor is passed
     * to the base builder.
     */
    public static class Builder extends BaseInitConfig.Builder<BundlePlatformInitConfig, Builder> {

        public Builder(Class<BundlePlatformInitConfig> clazz) {
            super(clazz);
        }

        public Builder setAssetFileName(String assetFileName) {
            config.assetFileName = assetFileName;
            return this;
        }

        public Builder setExecutorService(ExecutorService executorService) {
            config.executorService = executorService;
            return this;
        }
    }
}
