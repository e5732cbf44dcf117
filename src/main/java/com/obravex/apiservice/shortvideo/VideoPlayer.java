/*
 * Declares a video player contract. Play-state and seek-completion listeners are added and removed
 * by reference, a URL can be prepared alone or prepared and played, and start, pause, resume,
 * seek, speed, mute, volume and scaling controls act on the player. updatePlayInfo accepts a
 * nullable VideoPlayInfo and returns the updated info.
 */
package com.obravex.apiservice.shortvideo;

import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.view.Surface;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface VideoPlayer {

    /**
     * With RUNTIME retention this annotation is also readable by reflection, not only by lint, and
     * it can mark fields, locals, methods, types and parameters.
     */
    @Target({
            ElementType.FIELD,
            ElementType.LOCAL_VARIABLE,
            ElementType.METHOD,
            ElementType.TYPE,
            ElementType.PARAMETER
    })
    @IntDef(value = {VideoErrors.Err_Prepared_Failed, VideoErrors.Err_Params, VideoErrors.Err_PlayUrl_Null})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface VideoErrors {
        // The three codes are distinct negative values. A new code must also be added to the
        // IntDef value list above, or lint rejects it at annotated sites.
        int Err_Prepared_Failed = -2;
        int Err_Params = -3;
        int Err_PlayUrl_Null = -4;
    }

    // 获取播放器类型
    String getType();

    // 开启同步播放(线程安全化)
    boolean enableSyncPlay();

    /**
     * Each listener kind has add, remove-one and remove-all methods. The remove-all method lets a
     * caller drop every listener without holding references to them.
     */
    void addPlayStateListener(OnPlayStateListener listener);

    void removePlayStateListener(OnPlayStateListener listener);

    void removeAllPlayStateListener();

    void addSeekCompletionListener(VideoPlayer.OnSeekCompleteListener listener);

    void removeSeekCompletionListener(VideoPlayer.OnSeekCompleteListener listener);

    void removeAllSeekCompletionListener();

    /**
     * Unlike prepareAndPlay, this method returns a boolean result to the caller.
     */
    boolean prepareToPlay(String url);

    /**
     * 设置循环播放的 flag
     *
     * @param circlePlay true 或者 false
     */
    void setCirclePlay(boolean circlePlay);

    /**
     * 开始 prepared 并且播放当前视频
     */
    void prepareAndPlay(String url);

    /**
     * 设置是否静音播放
     *
     * @param isOn 是否开启
     */
    void setMute(boolean isOn);

    /**
     * 开始播放，一般会在初始化或者重新开始的时候处理
     */
    void start();

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 继续播放，先用于暂停之后的继续播放
     */
    void resume();

    /**
     * 停止播放
     */
    void release();

    void reset();

    /**
     * 移动到指定位置
     *
     * @param pos 需要移动到的位置
     */
    void seekTo(int pos);

    /**
     * 设置播放倍速
     *
     * @param speed
     */
    void setPlaySpeed(float speed);

    /**
     * 播放器是否处于播放状态
     *
     * @return
     */
    boolean isPlaying();

    /**
     * 设置用于渲染的 Surface
     *
     * @param surface
     */
    void setSurface(Surface surface);

    /**
     * 更新这个视频播放信息
     *
     * @param update 需要更新的视频播放信息
     * @return 更新之后的视频播放信息
     */
    VideoPlayInfo updatePlayInfo(@Nullable VideoPlayInfo update, boolean ignorePlaylInfoCheck);

    /**
     * 返回当前正在播放的视频地址
     */
    String getPlayingUrl();

    /**
     * 播放出错，异常捕获，比如 detach surface, release, reset, stop, new album, new player
     */
    interface OnErrorListener {
        boolean onError(int what, int extra, @Nullable String objInfo);
    }

    /**
     * 开始渲染第一帧监听器
     */
    interface OnStartPlayListener {
        // 开始播放，开始渲染第一帧
        void onStartPlay();
    }

    /*
        停止播放监听
     */
    interface OnStopPlayListener {
        void onStopped();
    }

    /**
     * prepared 准备好可以播放监听
     */
    interface OnPreparedListener {
        void onPrepared();
    }

    // 播放完成监听
    interface OnCompletionListener {
        void onCompletion();
    }

    // seek事件
    interface OnSeekCompleteListener {
        void onSeekCompleted();
    }

    void setVideoScalingMode(@ScaleMode int mode);

    void setVolume(int volume);
}
