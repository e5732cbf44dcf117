// Stand-in for org.webrtc.MediaConfigureParamters of the app's private WebRTC fork: the process-wide
// capture settings the media layer applies from the server's media config.
package org.webrtc;

public class MediaConfigureParamters {
    private static volatile int sVideoWidth = 640;
    private static volatile int sVideoHeight = 480;
    private static volatile int sVideoFps = 15;

    public static int getConfigVideoWidth() {
        return sVideoWidth;
    }

    public static int getConfigVideoHeight() {
        return sVideoHeight;
    }

    public static int getConfigVideoFps() {
        return sVideoFps;
    }

    public static void setConfigVideoWidth(int width) {
        sVideoWidth = width;
    }

    public static void setConfigVideoHeight(int height) {
        sVideoHeight = height;
    }

    public static void setConfigVideoFps(int fps) {
        sVideoFps = fps;
    }
}
