/*
 * Read-only settings for a media connection, created only through the nested Builder. Each Builder
 * setter stores one value and returns the builder for chaining. build() passes the builder to the
 * private constructor, which copies all its fields across. The outer class then exposes them
 * through getters alone. Builder fields start from defaults, so any option left unset keeps its
 * default in the built config.
 */
package com.obravex.mediasdk.connection;

import android.content.Context;

import com.obravex.mediasdk.render.AMRTCEglBase;

import java.util.List;

import okhttp3.OkHttpClient;

public class AMRTCMediaConnectionConfig {
    private boolean useSimulcast;
    private boolean dataChannelFlag;
    private AMRTCMediaConnectionMode mediaConnectionMode;
    private boolean enableVideoHwAcceleration;
    private AMRTCEglBase eglBase;
    private Context context;
    private boolean captureToTexture;
    private boolean useSpeakerLouder;
    private boolean enableAudioProximity;
    private OkHttpClient okHttpClient;
    private boolean isCongressMode;
    private boolean enableSubscribeLimit;
    /**
     * Holds the caller's list reference, not a copy, so later changes to that list show through
     * getSubscribeIds.
     */
    private List<String> subscribeIds;
    private boolean isOpenMic;
    private boolean isAudioEnable;
    private String clientType;
    private String mediaConfigs;
    private boolean enableBWE;
    private boolean enableLogger;
    private boolean outSide;
    private boolean enableBeautify;

    public boolean isUseSimulcast() {
        return useSimulcast;
    }

    public boolean isDataChannelFlag() {
        return dataChannelFlag;
    }

    /**
     * Defaults to AMRTCMediaConnectionModeClient unless Builder.mediaConnectionMode stored another
     * value, null included.
     */
    public AMRTCMediaConnectionMode getMediaConnectionMode() {
        return mediaConnectionMode;
    }

    public AMRTCEglBase getEglBase() {
        return eglBase;
    }

    public boolean isEnableVideoHwAcceleration() {
        return enableVideoHwAcceleration;
    }

    public Context getContext() {
        return context;
    }

    public boolean isCaptureToTexture() {
        return captureToTexture;
    }

    public boolean isUseSpeakerLouder() {
        return useSpeakerLouder;
    }

    public boolean isEnableAudioProximity() {
        return enableAudioProximity;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public boolean isCongressMode() {
        return isCongressMode;
    }

    public boolean isEnableSubscribeLimit() {
        return enableSubscribeLimit;
    }

    public List<String> getSubscribeIds() {
        return subscribeIds;
    }

    public boolean isOpenMic() {
        return isOpenMic;
    }

    public boolean isAudioEnable() {
        return isAudioEnable;
    }

    public String getClientType() {
        return clientType;
    }

    public String getMediaConfigs() {
        return mediaConfigs;
    }

    public boolean isEnableBWE() {
        return enableBWE;
    }

    /**
     * Returns enableLogger, which defaults to false unless Builder.enableLogger(true) was called.
     */
    public boolean isLoggerEnable() {
        return enableLogger;
    }

    public boolean isOutSide() {
        return outSide;
    }
    public boolean isBeautifyEnable() {
        return enableBeautify;
    }

    /**
     * Only reachable from Builder.build. Object fields are copied by reference, so the config
     * shares the context, EGL base, HTTP client and subscribe list with whoever supplied them.
     */
    private AMRTCMediaConnectionConfig(final Builder builder) {
        useSimulcast = builder.useSimulcast;
        dataChannelFlag = builder.dataChannelFlag;
        mediaConnectionMode = builder.mediaConnectionMode;
        enableVideoHwAcceleration = builder.enableVideoHwAcceleration;
        eglBase = builder.eglBase;
        context = builder.context;
        captureToTexture = builder.captureToTexture;
        useSpeakerLouder = builder.useSpeakerLouder;
        enableAudioProximity = builder.enableAudioProximity;
        isCongressMode = builder.isCongressMode;
        okHttpClient = builder.okHttpClient;
        subscribeIds = builder.subscribeIds;
        enableSubscribeLimit = builder.enableSubscribeLimit;
        isOpenMic = builder.isOpenMic;
        isAudioEnable = builder.isAudioEnable;
        clientType = builder.clientType;
        mediaConfigs = builder.mediaConfigs;
        enableBWE = builder.enableBWE;
        enableLogger = builder.enableLogger;
        outSide = builder.outSide;
        enableBeautify = builder.enableBeautify;
    }

    /**
     * Simulcast, data channel, texture capture, loud speaker, proximity, mic, audio and BWE start
     * on. Hardware acceleration, subscribe limit, congress mode, logger, outSide and beautify
     * start off. The mode starts as client and clientType as "Android_mediaSDK". The context, EGL
     * base, HTTP client, subscribe list and media configs start null.
     */
    public static final class Builder {
        private boolean useSimulcast = true;
        private boolean dataChannelFlag = true;
        private AMRTCMediaConnectionMode mediaConnectionMode = AMRTCMediaConnectionMode.AMRTCMediaConnectionModeClient;
        private boolean enableVideoHwAcceleration;
        private AMRTCEglBase eglBase;
        private Context context;
        private boolean captureToTexture = true;
        private boolean useSpeakerLouder = true;
        private boolean enableAudioProximity = true;
        private OkHttpClient okHttpClient;
        private boolean isCongressMode = false;
        private boolean enableSubscribeLimit;
        private List<String> subscribeIds;
        private boolean isOpenMic = true;
        private boolean isAudioEnable = true;
        private String clientType = "Android_mediaSDK";
        private String mediaConfigs;
        private boolean enableBWE = true;
        private boolean enableLogger = false;
        private boolean outSide = false;
        private boolean enableBeautify = false;

        /**
         * Nothing is required before build(), so a config made from a bare Builder carries only
         * the defaults and null references.
         */
        public Builder() {
        }

        public Builder useSimulcast(final boolean val) {
            useSimulcast = val;
            return this;
        }

        public Builder dataChannelFlag(final boolean val) {
            dataChannelFlag = val;
            return this;
        }

        /**
         * A null mode is accepted and stored as is, replacing the client-mode default.
         */
        public Builder mediaConnectionMode(final AMRTCMediaConnectionMode val) {
            mediaConnectionMode = val;
            return this;
        }

        public Builder enableVideoHwAcceleration(final boolean val) {
            enableVideoHwAcceleration = val;
            return this;
        }

        public Builder eglBase(final AMRTCEglBase val) {
            eglBase = val;
            return this;
        }

        /**
         * No null check is made, so build() can produce a config whose getContext returns null.
         */
        public Builder context(final Context val) {
            context = val;
            return this;
        }

        public Builder captureToTexture(final boolean val) {
            captureToTexture = val;
            return this;
        }

        public Builder useSpeakerLouder(final boolean val) {
            useSpeakerLouder = val;
            return this;
        }

        public Builder enableAudioProximity(final boolean val) {
            enableAudioProximity = val;
            return this;
        }

        public Builder isCongressMode(final boolean val) {
            isCongressMode = val;
            return this;
        }

        public Builder okHttpClient(final OkHttpClient val) {
            okHttpClient = val;
            return this;
        }

        /**
         * The list is stored by reference, with no null or empty check.
         */
        public Builder subscribeIds(final List<String> val) {
            subscribeIds = val;
            return this;
        }

        /**
         * mediaConfigs is kept as an opaque string that the builder neither parses nor validates.
         */
        public Builder mediaConfigs(final String val) {
            mediaConfigs = val;
            return this;
        }

        public Builder enableSubscribeLimit(final boolean val) {
            enableSubscribeLimit = val;
            return this;
        }

        public Builder isOpenMic(final boolean val) {
            isOpenMic = val;
            return this;
        }

        public Builder isAudioEnable(final boolean val) {
            isAudioEnable = val;
            return this;
        }

        /**
         * Overrides the "Android_mediaSDK" default; null is stored without checks.
         */
        public Builder clientType(final String val) {
            clientType = val;
            return this;
        }

        public Builder enableLogger(final boolean val) {
            enableLogger = val;
            return this;
        }

        public Builder enableBWE(final boolean val) {
            enableBWE = val;
            return this;
        }

        public Builder isOutSide(final boolean val) {
            outSide = val;
            return this;
        }

        public Builder enableBeautify(final boolean val) {
            enableBeautify = val;
            return this;
        }
        /**
         * Each call makes a new config from the builder's current values, so the builder can be
         * changed and reused. Configs built earlier keep their own primitive and string values but
         * still share any list passed to subscribeIds.
         */
        public AMRTCMediaConnectionConfig build() {
            return new AMRTCMediaConnectionConfig(this);
        }
    }
}
