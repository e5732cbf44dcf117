/*
 * Holds a fixed set of stream settings that the Builder fills in step by step. build hands the
 * builder to the private constructor, which copies every field once, so setter calls made later on
 * the same builder never reach an options object already built. Each build call takes a fresh
 * snapshot, so one builder can produce several variants in turn. No value is checked or combined:
 * id, display and mtype stay null unless set, flags such as audio and screen may both be true, and
 * any int, negative included, passes through to the getters.
 */
package com.obravex.mediasdk.stream;

/**
 * What a stream carries, built only through Builder. Defaults: no audio, video or screen, front
 * camera, no beauty, remote, and 0 for the video size and rate.
 */
public class AMRTCMediaStreamOptions {
    private final boolean audio;
    private final boolean video;
    private final boolean screen;
    private final boolean useBackCamera;
    private final boolean useBeaty;
    private final boolean local;
    private final String id;
    private final String display;
    private final String mtype;
    private final int vWidth;
    private final int vHeight;
    private final int vFps;

    /**
     * Private, so Builder.build is the only way to create an instance; all twelve fields are final
     * and have no setters, so an instance never changes after this copy.
     */
    private AMRTCMediaStreamOptions(final Builder builder) {
        audio = builder.audio;
        video = builder.video;
        screen = builder.screen;
        useBackCamera = builder.useBackCamera;
        useBeaty = builder.useBeaty;
        local = builder.local;
        id = builder.id;
        display = builder.display;
        mtype = builder.mtype;
        vWidth = builder.vWidth;
        vHeight = builder.vHeight;
        vFps = builder.vFps;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isScreen() {
        return screen;
    }

    public boolean isUseBackCamera() {
        return useBackCamera;
    }

    public boolean isUseBeaty() {
        return useBeaty;
    }

    public boolean isLocal() {
        return local;
    }

    public String getId() {
        return id;
    }

    public String getDisplay() {
        return display;
    }

    public String getMtype() {
        return mtype;
    }

    public int getvWidth() {
        return vWidth;
    }

    public int getvHeight() {
        return vHeight;
    }

    public int getvFps() {
        return vFps;
    }

    /**
     * Mutable and unsynchronized; every setter returns this builder so calls chain, and a setter
     * called twice keeps the last value.
     */
    public static final class Builder {
        private boolean audio;
        private boolean video;
        private boolean screen;
        private boolean useBackCamera;
        private boolean useBeaty;
        private boolean local;
        private String id;
        private String display;
        private String mtype;
        private int vWidth;
        private int vHeight;
        private int vFps;

        public Builder() {
        }

        public Builder audio(final boolean val) {
            audio = val;
            return this;
        }

        public Builder video(final boolean val) {
            video = val;
            return this;
        }

        public Builder screen(final boolean val) {
            screen = val;
            return this;
        }

        public Builder useBackCamera(final boolean val) {
            useBackCamera = val;
            return this;
        }

        public Builder useBeaty(final boolean val) {
            useBeaty = val;
            return this;
        }

        public Builder local(final boolean val) {
            local = val;
            return this;
        }

        /**
         * Stored as given, null included; getId returns the same reference.
         */
        public Builder id(final String val) {
            id = val;
            return this;
        }

        public Builder display(final String val) {
            display = val;
            return this;
        }

        public Builder mtype(final String val) {
            mtype = val;
            return this;
        }

        /**
         * Not range-checked: 0, the default, or a negative number reaches getvWidth unchanged, and
         * the same holds for vHeight and vFps.
         */
        public Builder vWidth(final int val) {
            vWidth = val;
            return this;
        }

        public Builder vHeight(final int val) {
            vHeight = val;
            return this;
        }

        public Builder vFps(final int val) {
            vFps = val;
            return this;
        }

        /**
         * Every call creates a new instance from the builder's values at that moment.
         */
        public AMRTCMediaStreamOptions build() {
            return new AMRTCMediaStreamOptions(this);
        }
    }
}
