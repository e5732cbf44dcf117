package com.obravex.mediasdk.stream;

/**
 * Hears about a stream's creation and, for a local video stream, its camera.
 */
public interface AMRTCMediaStreamEventCallback {
    enum CameraEvent {
        CameraError, CameraDisconnected, CameraFreezed, CameraOpening, FirstFrameAvailable, CameraClosed
    }

    void onMediaStreamChange(AMRTCMediaStream stream, AMRTCMediaStreamState streamState);

    void onCameraEvent(CameraEvent cameraEvent);
}
