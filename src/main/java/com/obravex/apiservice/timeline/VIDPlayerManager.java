/*
 * Declares a facade for playing videos by vid: it exposes the underlying VideoPlayerManager and
 * adds play, stop and a preview that takes an image URL with its width and height.
 */
package com.obravex.apiservice.timeline;

import android.content.Context;
import android.view.View;

import com.obravex.apiservice.shortvideo.VideoPlayView;
import com.obravex.apiservice.shortvideo.VideoPlayerManager;

public interface VIDPlayerManager {

    VideoPlayerManager getVideoPlayerManager();

    void playVIDVideo(VideoPlayView videoPlayView, String vid, boolean needCover);

    void stopPlay();

    void gotoPreview(Context context, View view, String vid,String imgUrl, int width, int height);
}
