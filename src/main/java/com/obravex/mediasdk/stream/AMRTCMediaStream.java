/*
 * Wraps one WebRTC MediaStream, local or remote, together with the render views attached to its
 * first video track. The constructor's options fix the stream's kind and capture settings.
 * initStream then asks the connection's media factory to build the stream and reports success to
 * the callback. Camera capturer events reach the same callback as CameraEvent values. playWithView
 * and the stop methods keep mRenderViews in step with the track's sinks. close detaches views and,
 * for local video, stops camera capture through the connection saved by initStream.
 */
package com.obravex.mediasdk.stream;

import android.content.Context;
import android.view.View;

import com.obravex.mediasdk.connection.AMRTCMediaConnection;
import com.obravex.mediasdk.device.AMRTCMediaDeviceManager;
import com.obravex.mediasdk.log.AMRTCLogger;
import com.obravex.mediasdk.render.AMRTCRenderView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaStream;
import org.webrtc.VideoTrack;

public class AMRTCMediaStream implements CameraVideoCapturer.CameraEventsHandler {

    private static final String TAG = "AMRTCMediaStream";
    private boolean video;
    private boolean audio;
    private boolean screen;
    private boolean useBackCamera;
    private String mDisplay;
    private String mType;
    private int mWidth;
    private int mFps;
    private boolean useBeauty;
    private int mHeight;
    private boolean mLocal;
    private String mStreamId;
    private boolean main;
    private MediaStream mMediaStream;
    /**
     * Views currently fed by this stream; playWithView adds a view only if indexOf does not
     * already find it, so each view appears at most once.
     */
    private List<AMRTCRenderView> mRenderViews = new ArrayList<>();
    /**
     * Starts at NET_GRADE_VIDEO (3); updateNetGrade stores any int without a range check.
     */
    private int mNetGrade = AMRTCMediaStream.NetGrade.NET_GRADE_VIDEO;
    private String mNetStatus = NetStatus.STATUS_NORMAL;
    private AMRTCMediaStreamEventCallback mStreamEventCallback;
    /**
     * Set only by initStream when the connection has a media factory. playWithView and
     * checkLocalStreamRender read the camera index through it, and close uses it to stop capture.
     */
    private AMRTCMediaConnection mMediaConnection;

    public AMRTCMediaStream(AMRTCMediaStreamOptions options,
                            MediaStream mediaStream, AMRTCMediaStreamEventCallback streamEventCallback) {
        this.mMediaStream = mediaStream;
        this.mStreamEventCallback = streamEventCallback;
        this.video = options.isVideo();
        this.audio = options.isAudio();
        this.screen = options.isScreen();
        this.useBackCamera = options.isUseBackCamera();
        this.mDisplay = options.getDisplay();
        this.mType = options.getMtype();
        this.mWidth = options.getvWidth();
        this.mFps = options.getvFps();
        this.useBeauty = options.isUseBeaty();
        this.mHeight = options.getvHeight();
        this.mLocal = options.isLocal();
        this.mStreamId = options.getId();
        // main is true for every non-screen stream, so getType reports "main" for those and
        // "screen" only for screen streams.
        if (!screen) {
            main = true;
        }
    }

    /**
     * The stream starts as null and is supplied later by initStream or setMediaStream.
     */
    public AMRTCMediaStream(AMRTCMediaStreamOptions options, AMRTCMediaStreamEventCallback streamEventCallback) {
        this(options, null, streamEventCallback);
    }

    public void initStream (AMRTCMediaConnection instance) {
        // Only audio or video streams are created here. If the connection or its factory is null,
        // mMediaStream keeps its current value and mMediaConnection stays unset.
        if (audio || video) {
            if (instance != null && instance.getMediaFactory() != null) {
                mMediaConnection = instance;
                // Passing this as the events handler routes the capturer's camera callbacks to the
                // onCamera methods below.
                mMediaStream = instance.getMediaFactory().createVideoStreamWithId(mStreamId, audio, video,
                        useBeauty, useBackCamera, mWidth, mHeight, mFps, this);
            }
        }
        // CreateSuccess is reported whenever a callback exists, even when the factory call above
        // did not run.
        if (mStreamEventCallback != null) {
            mStreamEventCallback.onMediaStreamChange(this, AMRTCMediaStreamState.AMRTCMediaStreamStateCreateSuccess);
        }
    }

    /**
     * Each handler maps one capturer event to a CameraEvent; the description and camera name
     * strings are not forwarded.
     */
    @Override
    public void onCameraError(String errorDescription) {
        if (mStreamEventCallback != null) {
            mStreamEventCallback.onCameraEvent(AMRTCMediaStreamEventCallback.CameraEvent.CameraError);
        }
    }

    @Override
    public void onCameraDisconnected() {
        if (mStreamEventCallback != null) {
            mStreamEventCallback.onCameraEvent(AMRTCMediaStreamEventCallback.CameraEvent.CameraDisconnected);
        }
    }

    @Override
    public void onCameraFreezed(String errorDescription) {
        if (mStreamEventCallback != null) {
            mStreamEventCallback.onCameraEvent(AMRTCMediaStreamEventCallback.CameraEvent.CameraFreezed);
        }
    }

    @Override
    public void onCameraOpening(String cameraName) {
        if (mStreamEventCallback != null) {
            mStreamEventCallback.onCameraEvent(AMRTCMediaStreamEventCallback.CameraEvent.CameraOpening);
        }
    }

    @Override
    public void onFirstFrameAvailable() {
        if (mStreamEventCallback != null) {
            mStreamEventCallback.onCameraEvent(AMRTCMediaStreamEventCallback.CameraEvent.FirstFrameAvailable);
        }
    }

    @Override
    public void onCameraClosed() {
        if (mStreamEventCallback != null) {
            mStreamEventCallback.onCameraEvent(AMRTCMediaStreamEventCallback.CameraEvent.CameraClosed);
        }
    }

    public MediaStream getMediaStream() {
        return mMediaStream;
    }

    public boolean getBeautyFlag() {
        return false;
    }

    public boolean isHasScreen() {
        return screen;
    }

    public boolean isHasVideo() {
        return video;
    }

    public String getStreamId() {
        return mStreamId;
    }

    public boolean isLocal() {
        return mLocal;
    }

    public void updateNetGrade(int target) {
        mNetGrade = target;
    }

    public int getNetGrade() {
        return mNetGrade;
    }

    public String getNetStatus() {
        return mNetStatus;
    }

    public void updateNetStatus(String status) {
        mNetStatus = status;
    }

    /**
     * Detaches every view from the first video track when the stream has one; otherwise the views
     * are only released. Views whose isAutoRelease is false are dropped from the list without
     * being released.
     */
    public void stopPlay() {
        if (mRenderViews.size() > 0) {
            if (mMediaStream == null || mMediaStream.videoTracks.size() == 0) {
                for (AMRTCRenderView renderView : mRenderViews) {
                    AMRTCLogger.info(TAG, "release render view");
                    if (renderView.isAutoRelease()) {
                        renderView.release();
                    }
                }
                mRenderViews.clear();
            } else {
                VideoTrack track = mMediaStream.videoTracks.get(0);
                // A null first track returns early, leaving every view attached and the list
                // unchanged.
                if (track == null) {
                    return;
                }
                for (AMRTCRenderView renderView : mRenderViews) {
                    track.removeSink(renderView);
                    AMRTCLogger.info(TAG, "release render view");
                    if (renderView.isAutoRelease()) {
                        renderView.release();
                    }
                }
                mRenderViews.clear();
            }
        }
    }

    /**
     * Does nothing without a stream or without video tracks. A view already in the list is neither
     * re-added nor has its mirror reset.
     */
    public void playWithView(AMRTCRenderView renderView) {

        if (mMediaStream == null) {
            return;
        }

        if (mMediaStream.videoTracks.size() > 0) {
            VideoTrack track = mMediaStream.videoTracks.get(0);
            if (track == null) {
                AMRTCLogger.warn(TAG, "can't find view track");
                return;
            }
            AMRTCLogger.info(TAG, mMediaStream.getId() + " playWithView " + renderView.hashCode());
            int index = mRenderViews.indexOf(renderView);
            if (index == -1) {
                mRenderViews.add(renderView);
                track.addSink(renderView);
                AMRTCLogger.debug(TAG, "add video sink " + renderView);
                // Local streams are mirrored for the front camera and unmirrored for the back
                // camera; remote streams are never mirrored. Example: a local View, factory index
                // 1, and isBackCamera(context, 1) true gives setMirror(false).
                if (isLocal()) {
                    if (renderView instanceof View) {
                        // Falls back to input index 0 when no connection or factory is available.
                        int videoInputIndex = 0;
                        if (mMediaConnection != null && mMediaConnection.getMediaFactory() != null) {
                            videoInputIndex = mMediaConnection.getMediaFactory().getCurrentVideoInputIndex();
                        }
                        if (AMRTCMediaDeviceManager.isBackCamera(((View) renderView).getContext(), videoInputIndex)) {
                            renderView.setMirror(false);
                        } else {
                            renderView.setMirror(true);
                        }
                    } else {
                        // A render view that is not an Android View has no Context for the camera
                        // check, so it is treated as front camera and mirrored.
                        renderView.setMirror(true);
                    }
                    AMRTCLogger.warn(TAG, "set local mirror");
                } else {
                    renderView.setMirror(false);
                }
            }
        }
    }

    /**
     * Recomputes the mirror flag once from the current camera index and applies it to every
     * non-null attached view. Remote streams are left untouched.
     */
    public void checkLocalStreamRender(Context context) {
        if (!isLocal()) {
            return;
        }
        int videoInputIndex = 0;
        if (mMediaConnection != null && mMediaConnection.getMediaFactory() != null) {
            videoInputIndex = mMediaConnection.getMediaFactory().getCurrentVideoInputIndex();
        }
        boolean mirror = false;
        if (AMRTCMediaDeviceManager.isBackCamera(context, videoInputIndex)) {
            mirror = false;
        } else {
            mirror = true;
        }
        for (AMRTCRenderView view : mRenderViews) {
            if (view == null) {
                continue;
            }
            view.setMirror(mirror);
        }
    }

    public void stopPreview() {

    }

    /**
     * Only acts when there is no stream or no video track. With a track present the views stay
     * attached and listed.
     */
    public void stopAllPlayView() {
        if (mRenderViews.size() > 0) {
            if (mMediaStream == null || mMediaStream.videoTracks.size() == 0) {
                for (AMRTCRenderView renderView : mRenderViews) {
                    AMRTCLogger.info(TAG, "release render view");
                    if (renderView.isAutoRelease()) {
                        renderView.release();
                    }
                }
                mRenderViews.clear();
            }
        }
    }

    /**
     * A null view, a null stream, or a stream with no video tracks leaves the list unchanged.
     */
    public void stopPlayWithView(AMRTCRenderView renderView) {
        if (renderView == null) {
            return;
        }
        if (mMediaStream == null) {
            return;
        }
        if (mMediaStream.videoTracks.size() > 0) {
            // Exceptions from fetching the track or removing the sink are swallowed. The view is
            // still removed from the list afterwards.
            try {
                VideoTrack track = mMediaStream.videoTracks.get(0);
                track.removeSink(renderView);
                AMRTCLogger.info(TAG, mMediaStream.getId() + " stop play view " + renderView);
            } catch (Exception e) {
                //ignore
            }
            mRenderViews.remove(renderView);
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter which views the stop
     * methods handle.
     */
    public List<AMRTCRenderView> getVideoSink() {
        return mRenderViews;
    }

    public String getType() {
        if (main) {
            return "main";
        } else if (screen) {
            return "screen";
        }
        return null;
    }

    public boolean isMain() {
        return main;
    }

    /**
     * Replaces the stream without detaching current views from the old stream's track.
     */
    public void setMediaStream(MediaStream stream) {
        mMediaStream = stream;
    }

    /**
     * String values stored in mNetStatus; SOURCE retention keeps the annotation out of class
     * files, while the constants remain usable.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetStatus {
        String STATUS_NORMAL = "NORMAL";
        String STATUS_WEAK = "WEAK";
        String STATUS_DISCONNECT = "DISCONNECTED";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface NetGrade {
        int NET_GRADE_AUDIO = 0;
        int NET_GRADE_VERY_WEAK_VIDEO = 1; //极其不稳定的视频
        int NET_GRADE_WEAK_VIDEO = 2;          //不稳定的视频
        int NET_GRADE_VIDEO = 3;               //稳定的清晰视频
        int NET_GRADE_GOOD_VIDEO = 4;          //更清晰的视频
        int NET_GRADE_HD_VIDEO = 5;            //高清视频
    }

    /**
     * Views are detached and released before capture stops. Capture is stopped, and the connection
     * cleared, only for a local video stream whose connection still has a factory.
     */
    public void close() {
        stopPlay();
        if (isLocal() && video && mMediaConnection != null && mMediaConnection.getMediaFactory() != null) {
            mMediaConnection.getMediaFactory().stopCameraCapture();
            mMediaConnection = null;
        }
    }
}
