// Stand-in for WebRTC's org.webrtc.EglBase (the app's private WebRTC fork): a shared render context
// handle. Nothing is drawn, so it holds no EGL objects.
package org.webrtc;

public interface EglBase {
    interface Context {
    }

    Context getEglBaseContext();

    static EglBase create() {
        final Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }
        };
    }
}
