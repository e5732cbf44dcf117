// Stand-in for the camera capturer of WebRTC's Camera1Enumerator (the app's private WebRTC fork):
// opens no camera; while started it hands frames of the asked size, turned by the camera's
// orientation, to its observer at the asked rate, and reports the camera events a capturer reports.
package org.webrtc;

import android.content.Context;
import android.hardware.Camera;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Unlike WebRTC's Camera1Capturer, which opens the device and delivers its images, this opens no
 * camera: frames are built from the requested size and the camera's orientation on its own timer
 * thread.
 */
class Camera1Capturer implements CameraVideoCapturer {
    private final Camera1Enumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "webrtc-camera");
            thread.setDaemon(true);
            return thread;
        }
    });
    private String cameraName;
    private CapturerObserver observer;
    private ScheduledFuture<?> frames;
    private int width;
    private int height;
    private int framerate;
    private boolean firstFrame;

    Camera1Capturer(Camera1Enumerator enumerator, String cameraName, CameraEventsHandler eventsHandler) {
        this.enumerator = enumerator;
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void initialize(Context applicationContext, CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate <= 0 ? 15 : framerate;
        open();
    }

    private void open() {
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(cameraName);
        }
        // Only CameraInfo is read, so a camera in use by another app still starts; the real
        // capturer fails when it can't open the camera.
        final Camera.CameraInfo info = Camera1Enumerator.info(cameraName);
        if (info == null) {
            if (observer != null) {
                observer.onCapturerStarted(false);
            }
            if (eventsHandler != null) {
                eventsHandler.onCameraError("Camera " + cameraName + " is not available");
            }
            return;
        }
        if (observer != null) {
            observer.onCapturerStarted(true);
        }
        firstFrame = true;
        final int rotation = info.orientation;
        frames = thread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                deliver(rotation);
            }
        }, 0, 1000 / framerate, TimeUnit.MILLISECONDS);
    }

    private synchronized void deliver(int rotation) {
        if (frames == null) {
            return;
        }
        if (firstFrame) {
            firstFrame = false;
            if (eventsHandler != null) {
                eventsHandler.onFirstFrameAvailable();
            }
        }
        if (observer != null) {
            observer.onFrameCaptured(new VideoFrame(width, height, rotation, System.nanoTime()));
        }
    }

    private void close() {
        if (frames == null) {
            return;
        }
        frames.cancel(false);
        frames = null;
        if (observer != null) {
            observer.onCapturerStopped();
        }
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public synchronized void stopCapture() {
        close();
    }

    @Override
    public synchronized void switchCamera(CameraSwitchHandler handler, String name) {
        if (Camera1Enumerator.info(name) == null) {
            if (handler != null) {
                handler.onCameraSwitchError("Camera " + name + " does not exist");
            }
            return;
        }
        boolean capturing = frames != null;
        close();
        cameraName = name;
        if (capturing) {
            open();
        }
        if (handler != null) {
            handler.onCameraSwitchDone(enumerator.isFrontFacing(name));
        }
    }

    @Override
    public synchronized void dispose() {
        close();
        thread.shutdown();
    }
}
