// Stand-in for WebRTC's org.webrtc.Camera1Enumerator (the app's private WebRTC fork): lists the
// cameras android.hardware.Camera reports, named by their index.
package org.webrtc;

import android.hardware.Camera;

public class Camera1Enumerator {
    /**
     * Names are bare indexes ("0", "1"), unlike WebRTC's, which also state facing and orientation;
     * a real-library name matches no camera here.
     */
    public String[] getDeviceNames() {
        int count = Camera.getNumberOfCameras();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = String.valueOf(i);
        }
        return names;
    }

    public boolean isFrontFacing(String deviceName) {
        Camera.CameraInfo info = info(deviceName);
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public boolean isBackFacing(String deviceName) {
        Camera.CameraInfo info = info(deviceName);
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public CameraVideoCapturer createCapturer(String deviceName,
                                              CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Camera1Capturer(this, deviceName, eventsHandler);
    }

    static Camera.CameraInfo info(String deviceName) {
        try {
            int index = Integer.parseInt(deviceName);
            if (index < 0 || index >= Camera.getNumberOfCameras()) {
                return null;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(index, info);
            return info;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
