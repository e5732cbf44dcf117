package com.obravex.apiservice.shortvideo;

/**
 * Marks an int that is a video scale mode (the kind of value kept in VideoPlayInfo.scaleMode,
 * which defaults to 2), as taken by VideoPlayer.setVideoScalingMode and VideoPlayerManager.setScaleMode.
 */
public @interface ScaleMode {
}
