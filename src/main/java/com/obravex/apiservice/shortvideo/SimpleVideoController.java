/*
 * Declares a video controller that is itself an OnPlayStateListener, so a player can report errors
 * and state codes straight to it. It drives play, pause, resume and seek. It hands state to a
 * full-screen page through FullScreenParams and takes it back when that page returns. It follows a
 * VideoPlayView's surface through SurfaceLifeCycleListener and through matching surface methods of
 * its own.
 */
package com.obravex.apiservice.shortvideo;

import android.view.View;

public interface SimpleVideoController extends OnPlayStateListener {

    boolean isFullScreenMode();

    void startPlay();

    void pause();

    void resume();

    void seekTo(int progress);

    void enableStartPlay(boolean force);

    void setForceUnMuteForSmallScreen(boolean force);

    View getControllerView();

    void onClick(View view, int position);

    // 获取最后一次播放信息，用于设置大屏页的播放参数，可以为null
    VideoPlayInfo getLastPlayInfo();

    // 获取全屏页参数
    FullScreenParams getFullScreenParams();

    // 全屏返回时做状态恢复
    void onFullScreenExist(FullScreenParams params);

    void setVideoPlayerView(VideoPlayView playView);

    void setSurfaceLifeCycleListener(SurfaceLifeCycleListener listener);

    interface SurfaceLifeCycleListener {
        void onSurfaceAvailable();
        void onSurfaceDestroyed(VideoPlayView playView);
    }

    boolean isStateLocked();

    void onSurfaceDestroyed(VideoPlayView videoPlayView);

    void onSurfaceAvailable();

    String getVideoCacheKey();

    boolean isPlaying();
}
