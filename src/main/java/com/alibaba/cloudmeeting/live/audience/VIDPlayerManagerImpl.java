/*
 * Holds the VideoPlayerManager given to the constructor and exposes it. Stopping playback is
 * passed on to that manager as a pause of its active player.
 */
package com.alibaba.cloudmeeting.live.audience;

import android.content.Context;
import android.view.View;

import com.obravex.apiservice.shortvideo.VideoPlayView;
import com.obravex.apiservice.shortvideo.VideoPlayerManager;
import com.obravex.apiservice.timeline.VIDPlayerManager;
import com.obravex.common.log.LiteLogger;

public class VIDPlayerManagerImpl implements VIDPlayerManager {
    private static final String TAG = LiteLogger.tagOf(VIDPlayerManagerImpl.class);
    private VideoPlayerManager mVideoPlayerManager;

    public VIDPlayerManagerImpl(VideoPlayerManager videoPlayerManager) {
        this.mVideoPlayerManager = videoPlayerManager;
    }

    @Override
    public void gotoPreview(Context context, View view, String videoUrl, String coverUrl, int seekPosition, int playTotalTime) {

    }


    @Override
    public void playVIDVideo(VideoPlayView videoPlayView, String vid, boolean isActive) {

    }

    @Override
    public VideoPlayerManager getVideoPlayerManager() {
        return mVideoPlayerManager;
    }


    @Override
    public void stopPlay() {
        // Pauses the active player rather than releasing it. A null manager from the constructor
        // makes this throw a NullPointerException.
        mVideoPlayerManager.pauseActive();
    }
}
