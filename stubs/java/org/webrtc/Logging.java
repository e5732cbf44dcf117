// Stand-in for WebRTC's org.webrtc.Logging (the app's private WebRTC fork): writes to android.util.Log.
package org.webrtc;

import android.util.Log;

public class Logging {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
