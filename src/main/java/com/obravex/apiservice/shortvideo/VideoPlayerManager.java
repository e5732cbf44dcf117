/*
 * Declares the contract for a video player manager: callers attach playback to a VideoPlayView,
 * control it by video id or type tag, and get VideoPlayInfo snapshots back from pause, pauseActive
 * and release that they can later pass to resume. Starting may go through a PrepareInterceptor,
 * which receives a VideoPlayInfo and answers through PrepareCallBack with either a prepared info
 * or an error code, each tagged with a scene id. Mute, looping, scale mode, speed, listeners and
 * player factories are all set per video id. The Nullable annotation here comes from RxJava.
 */
package com.obravex.apiservice.shortvideo;

import android.support.annotation.CheckResult;

import io.reactivex.annotations.Nullable;

public interface VideoPlayerManager {

    @CheckResult
    VideoPlayInfo updatePlayInfo(@Nullable String videoId, boolean playOutside);

    @CheckResult
    VideoPlayInfo pause(String typeTag);

    boolean resume(@Nullable VideoPlayInfo videoPlayInfo, String typeTag);

    /**
     * The info passed here is meant to be one returned by pause or release, and it may be null.
     */
    boolean resume(@Nullable VideoPlayInfo videoPlayInfo, String typeTag, boolean startIfRelease);

    void seekTo(int seekTimeMillis, String typeTag, VideoPlayer.OnSeekCompleteListener onSeekCompleteListener);

    VideoPlayInfo release();

    VideoPlayInfo releaseAll();

    /**
     * The shorter overloads leave out autoPlayWhenReady and videoSource, or take a ready
     * VideoPlayInfo in place of the seed and video ids.
     */
    void startPlay(String seedId, VideoPlayView videoPlayView, String videoId, String sceneId, boolean autoPlayWhenReady, int videoSource, PrepareInterceptor prepareInterceptor);

    void startPlay(String seedId, VideoPlayView videoPlayView, String videoId, String sceneId, int videoSource, PrepareInterceptor prepareInterceptor);

    void startPlay(String seedId, VideoPlayView videoPlayView, String videoId, String sceneId, PrepareInterceptor prepareInterceptor);

    void startPlay(VideoPlayView videoPlayView, VideoPlayInfo info, String sceneId, PrepareInterceptor prepareInterceptor);

    void updateVideoView(VideoPlayView videoPlayView, @Nullable String videoId);

    VideoPlayView getCurVideoPlayViewIfPlaying();

    void setMute(boolean isMute, String videoId);

    void setCirclePlay(boolean isCirclePlay, String videoId);

    void setOnPlayStateListener(OnPlayStateListener onPlayStateListener, String videoId);

    void setScaleMode(@ScaleMode int scaleMode, String videoId);

    void setPlaySpeed(float speed, String videoId);

    void unregisterVideoPlayer(String videoId);

    /**
     * Pairs with unregisterVideoPlayer, and both are keyed by the same video id.
     */
    void registerVideoPlayer(String videoId, PlayerFactory playerFactory, boolean isOutDateFactory);

    VideoPlayer getCurVideoPlayer();

    void clearCache();

    void clearCache(String videoId);

    boolean isPlaying(@Nullable String videoId);

    boolean isVideoViewPlaying(VideoPlayView videoPlayView);

    VideoPlayInfo pauseActive();

    VideoPlayView getLeastVideoPlayView();

    /**
     * Runs before playback so that a VideoPlayInfo can be filled in asynchronously; the result
     * must come back through the given callback.
     */
    interface PrepareInterceptor {

        void preparePlayInfo(VideoPlayInfo playInfo, PrepareCallBack callback);

    }

    interface PrepareCallBack {

        void onPrepared(VideoPlayInfo playInfo, String sceneId);

        void onPrepareFailed(int errCode, String sceneId);
    }

}
