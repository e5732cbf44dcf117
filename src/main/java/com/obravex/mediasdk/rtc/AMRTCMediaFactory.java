/*
 * Builds and owns the local media of one connection around a single peer connection factory.
 * createVideoStreamWithId opens a capturer and a video source for a chosen camera index, and the
 * capture methods, switchCamera and updateOnlineUsers then act on them. The capture size and rate
 * are kept in fields, so the start and adaptVideo steps reuse them. The synchronized methods share
 * this object's lock for capturer state. dispose stops capture, frees the sources, stops the audio
 * manager and the AEC dump, and releases the factory last.
 */
package com.obravex.mediasdk.rtc;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obravex.mediasdk.connection.AMRTCMediaConnectionConfig;
import com.obravex.mediasdk.device.AMRTCMediaDeviceManager;
import com.obravex.mediasdk.log.AMRTCLogger;
import com.obravex.mediasdk.stream.audio.AMRTCAudioManager;

import java.util.List;

import kotlin.Pair;

import org.webrtc.AudioSource;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaConfigureParamters;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoSource;

/**
 * Makes the local media of one connection: the microphone track, the camera capturer and its
 * track, and the peer connection. Cameras are addressed by video input index.
 */
public class AMRTCMediaFactory {
    private static final String TAG = "AMRTCMediaFactory";
    /**
     * From this many online users on, the local video goes out at half its captured size.
     */
    private static final int CROWDED_ONLINE_USERS = 5;

    public interface SwitchDeviceCallBack {
        void onDeviceSwitchCompleted(boolean success, int newIndex, String errMsg);
    }

    private final Context mContext;
    private final AMRTCMediaConnectionConfig mConfig;
    /**
     * This one factory makes every source, track and peer connection here; dispose releases it
     * only after what it made.
     */
    private final PeerConnectionFactory mFactory = new PeerConnectionFactory();
    private final Camera1Enumerator mEnumerator = new Camera1Enumerator();
    private final AMRTCAudioManager mAudioManager;
    private AudioSource mAudioSource;
    private VideoSource mVideoSource;
    private CameraVideoCapturer mCapturer;
    /**
     * -1 until a capturer is created; volatile because the camera switch completion callback
     * writes it.
     */
    private volatile int mCurrentVideoInputIndex = -1;
    private int mWidth;
    private int mHeight;
    private int mFps;
    /**
     * volatile so isCameraOpen, which takes no lock, sees what the locked start and stop methods
     * wrote.
     */
    private volatile boolean mCapturing;
    private boolean mBeautifierOpened;
    /**
     * The last count given to updateOnlineUsers; it starts at 0, so video goes out at full size
     * until a count arrives.
     */
    private int mOnlineUsers;

    public AMRTCMediaFactory(AMRTCMediaConnectionConfig config) {
        mConfig = config;
        mContext = config.getContext();
        // Applied before any capturer exists; the MediaConfigureParamters setters are static, so
        // these values are shared by every connection in the process.
        applyMediaConfigs(config.getMediaConfigs());
        mAudioManager = new AMRTCAudioManager(mContext, config.isUseSpeakerLouder());
    }

    /**
     * The server's media config may set the capture size and rate (aMVideoWidth, aMVideoHeight,
     * aMVideoFps); values missing, not positive or unreadable keep the current ones.
     */
    private static void applyMediaConfigs(String mediaConfigs) {
        if (TextUtils.isEmpty(mediaConfigs)) {
            return;
        }
        try {
            JSONObject configs = JSON.parseObject(mediaConfigs);
            // Width and height are applied only together:
            // {"aMVideoWidth":1280,"aMVideoHeight":720} sets both, while a width alone changes
            // neither, because getIntValue gives 0 for a missing key.
            if (configs.getIntValue("aMVideoWidth") > 0 && configs.getIntValue("aMVideoHeight") > 0) {
                MediaConfigureParamters.setConfigVideoWidth(configs.getIntValue("aMVideoWidth"));
                MediaConfigureParamters.setConfigVideoHeight(configs.getIntValue("aMVideoHeight"));
            }
            if (configs.getIntValue("aMVideoFps") > 0) {
                MediaConfigureParamters.setConfigVideoFps(configs.getIntValue("aMVideoFps"));
            }
        } catch (Exception e) {
            // A parse or conversion error is logged, and the settings applied before the error
            // stay in place.
            AMRTCLogger.warn(TAG, "unreadable media configs " + mediaConfigs);
        }
    }

    public AMRTCAudioManager getAudioManager() {
        return mAudioManager;
    }

    /**
     * Video comes from the default front camera, or back camera when asked, falling back to the
     * first one; with no camera at all the handler hears a camera error and the stream carries no
     * video. Capture starts at once.
     */
    public MediaStream createVideoStreamWithId(String streamId, boolean audio, boolean video, boolean useBeauty,
                                               boolean useBackCamera, int width, int height, int fps,
                                               CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        AMRTCLogger.info(TAG, "create stream " + streamId + " audio:" + audio + " video:" + video
                + " " + width + "x" + height + "@" + fps);
        MediaStream stream = mFactory.createLocalMediaStream(streamId);
        if (audio) {
            mAudioSource = mFactory.createAudioSource(new MediaConstraints());
            stream.addTrack(mFactory.createAudioTrack(streamId + "_audio", mAudioSource));
        }
        if (video) {
            // Beautify counts as on only when the caller asks for it and the config allows it.
            mBeautifierOpened = useBeauty && mConfig.isBeautifyEnable();
            String[] names = mEnumerator.getDeviceNames();
            Pair<Integer, Integer> defaults = AMRTCMediaDeviceManager.getDefaultCameraIndex(mContext);
            // With only a back camera and the front one asked for, defaults are (-1, 0), so index
            // is -1 and falls back to 0 just below.
            int index = useBackCamera ? defaults.getSecond() : defaults.getFirst();
            if (index < 0 && names.length > 0) {
                index = 0;
            }
            if (index < 0) {
                AMRTCLogger.warn(TAG, "no camera for stream " + streamId);
                if (eventsHandler != null) {
                    eventsHandler.onCameraError("no camera");
                }
            } else {
                mWidth = width;
                mHeight = height;
                mFps = fps;
                // A second video stream replaces the previous capturer and source: capture stops
                // first and both are disposed before new ones are made, so only one camera is
                // held.
                stopCameraCapture();
                if (mCapturer != null) {
                    mCapturer.dispose();
                }
                if (mVideoSource != null) {
                    mVideoSource.dispose();
                }
                // Recorded here so that switchCamera computes the next camera from this index.
                mCurrentVideoInputIndex = index;
                mCapturer = mEnumerator.createCapturer(names[index], eventsHandler);
                mVideoSource = mFactory.createVideoSource(false);
                // The capturer is initialized with the source's observer before capture starts, so
                // its frames reach the source.
                mCapturer.initialize(mContext, mVideoSource.getCapturerObserver());
                stream.addTrack(mFactory.createVideoTrack(streamId + "_video", mVideoSource));
                // The output format is set before capture starts, so the first frames already
                // follow the online-user scaling.
                adaptVideo();
                startCameraCapture();
            }
        }
        return stream;
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
                                               PeerConnection.Observer observer) {
        return mFactory.createPeerConnection(new PeerConnection.RTCConfiguration(iceServers), observer);
    }

    public int getCurrentVideoInputIndex() {
        return mCurrentVideoInputIndex;
    }

    /**
     * A second call while capturing does nothing, and without a capturer the call is a no-op.
     */
    public synchronized void startCameraCapture() {
        if (mCapturer != null && !mCapturing) {
            mCapturer.startCapture(mWidth, mHeight, mFps);
            mCapturing = true;
        }
    }

    public synchronized void stopCameraCapture() {
        if (mCapturer != null && mCapturing) {
            // stopCapture can block; if interrupted, the interrupt flag is restored and mCapturing
            // is cleared either way.
            try {
                mCapturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mCapturing = false;
        }
    }

    public boolean isCameraOpen() {
        return mCapturing;
    }

    /**
     * A negative index takes the next camera after the current one.
     */
    public synchronized void switchCamera(int index, final SwitchDeviceCallBack callBack) {
        String[] names = mEnumerator.getDeviceNames();
        if (mCapturer == null || names.length == 0) {
            if (callBack != null) {
                callBack.onDeviceSwitchCompleted(false, mCurrentVideoInputIndex, "no camera capturer");
            }
            return;
        }
        // With three cameras and current index 2, a negative index wraps to (2+1)%3 = 0; a
        // non-negative index is taken as given and checked below.
        final int target = index < 0 ? (mCurrentVideoInputIndex + 1) % names.length : index;
        // An index past the last camera fails at once and reports that index.
        if (target >= names.length) {
            if (callBack != null) {
                callBack.onDeviceSwitchCompleted(false, target, "no camera at index " + target);
            }
            return;
        }
        // The switch completes later: mCurrentVideoInputIndex changes only in onCameraSwitchDone,
        // so until then it reads the old index, and it keeps the old index on failure.
        mCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                mCurrentVideoInputIndex = target;
                AMRTCLogger.info(TAG, "switched to camera " + target + " front:" + isFrontCamera);
                if (callBack != null) {
                    callBack.onDeviceSwitchCompleted(true, target, null);
                }
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                AMRTCLogger.warn(TAG, "switch camera failed " + errorDescription);
                if (callBack != null) {
                    callBack.onDeviceSwitchCompleted(false, target, errorDescription);
                }
            }
        }, names[target]);
    }

    /**
     * Only takes effect when the connection config enables beautify.
     */
    public void openBeautifier(boolean open) {
        // With beautify disabled in the config, a request to open or close is logged and dropped,
        // leaving the flag as it was.
        if (!mConfig.isBeautifyEnable()) {
            AMRTCLogger.warn(TAG, "beautify not enabled");
            return;
        }
        mBeautifierOpened = open;
    }

    public boolean isBeautifierOpened() {
        return mBeautifierOpened;
    }

    public void startAecDump(String filePath, int fileSizeLimitBytes) {
        mFactory.startAecDump(filePath, fileSizeLimitBytes);
    }

    public void stopAecDump() {
        mFactory.stopAecDump();
    }

    /**
     * May be called before any video exists; the count is kept and applied when the video source
     * is made.
     */
    public synchronized void updateOnlineUsers(int count) {
        mOnlineUsers = count;
        adaptVideo();
    }

    private void adaptVideo() {
        if (mVideoSource == null) {
            return;
        }
        // At 5 or more users, a 1280x720 capture goes out as 640x360 at the same rate; integer
        // division drops an odd pixel, so a width of 641 becomes 320.
        if (mOnlineUsers >= CROWDED_ONLINE_USERS) {
            mVideoSource.adaptOutputFormat(mWidth / 2, mHeight / 2, mFps);
        } else {
            mVideoSource.adaptOutputFormat(mWidth, mHeight, mFps);
        }
    }

    /**
     * Capture stops before the capturer is disposed, and the sources go before the factory that
     * made them; the cleared fields make later start and stop calls find no capturer and do
     * nothing.
     */
    public synchronized void dispose() {
        stopCameraCapture();
        if (mCapturer != null) {
            mCapturer.dispose();
            mCapturer = null;
        }
        if (mVideoSource != null) {
            mVideoSource.dispose();
            mVideoSource = null;
        }
        if (mAudioSource != null) {
            mAudioSource.dispose();
            mAudioSource = null;
        }
        mAudioManager.stop();
        mFactory.stopAecDump();
        mFactory.dispose();
    }
}
