/*
 * Keeps a registry of the device's cameras and audio output routes, and forwards camera,
 * microphone, video and speaker commands to the current meeting manager. When no meeting is
 * active, the speaker state falls back to the system AudioManager. Cameras are listed into
 * mediaDevices once on an IO thread at construction, and again on each USB attach or detach
 * broadcast. Audio entries are rebuilt whenever the audio layer reports a route change through
 * AudioEventsDelegate. Screen on and off broadcasts turn published video off and back on, but only
 * between startAutoCameraStatusHandle and stopAutoCameraStatusHandle. Camera switch results and
 * audio route changes reach registered callbacks on the main thread.
 */
package com.obravex.meeting.impl.device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.usb.UsbManager
import android.media.AudioManager
import android.os.Build
import android.util.AndroidException

import com.alibaba.fastjson.JSON
import com.obravex.mediasdk.device.AMRTCMediaDeviceManager
import com.obravex.mediasdk.rtc.AMRTCMediaFactory
import com.obravex.mediasdk.stream.audio.AMRTCAudioManager
import com.obravex.mediasdk.stream.audio.AMRTCAudioManager.AudioDevice
import com.obravex.mediasdk.stream.audio.AMRTCAudioManager.AudioManagerEvents
import com.obravex.meeting.api.device.AMSDKAudioOutputDevice
import com.obravex.meeting.api.device.AMSDKAudioOutputDevicePort
import com.obravex.meeting.api.device.AMSDKCameraDevice
import com.obravex.meeting.api.device.AMSDKCameraDeviceFacing
import com.obravex.meeting.api.device.AMSDKDeviceManager
import com.obravex.meeting.api.device.AMSDKMediaDevice
import com.obravex.meeting.api.device.AMSDKMediaDeviceChangeCallback
import com.obravex.meeting.api.device.AMSDKMediaDeviceTransportType
import com.obravex.meeting.impl.loggor.AMSDKLogger
import com.obravex.meeting.impl.utils.AMSDKInstanceHolder
import com.obravex.meeting.impl.utils.AMSDKMonitor
import com.obravex.meeting.impl.utils.AMSDKProguardKeep
import com.obravex.meeting.impl.utils.AMSDKSchedulerUtils

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArraySet

import org.webrtc.Logging

/**
 * With a null context, appContext is null. Camera listing on API 21 and above then leaves the map
 * empty, receivers are never registered, and isSpeakerEnabled reports true when no meeting exists.
 */
internal class AMSDKDeviceManagerImpl(context: Context?) : AMSDKDeviceManager(),
    AMSDKProguardKeep {

    private val TAG = "AMSDKDeviceManager"

    override fun changeAudioInputDevice(device: AMSDKMediaDevice) {

    }

    override fun changeAudioOutputDevice(device: AMSDKMediaDevice) {

    }

    /**
     * Toggles between the default front and back indices. For example, with front=1, back=0 and
     * current=1 it switches to 0. Any other current index, including an external camera, switches
     * to front. A negative index leaves the choice to the manager's no-index overload. Nothing
     * happens without a meeting manager.
     */
    override fun switchCamera() {
        AMSDKLogger.debug(TAG, "switchCamera ")
        val meetingManager = AMSDKInstanceHolder.meetingManager
        meetingManager?.let {
            val currentIndex = it.getCurrentInputCameraIndex()
            if (currentIndex < 0) {
                it.switchCamera(audioEventsDelegate)
            } else {
                val (front, back) = AMRTCMediaDeviceManager.getDefaultCameraIndex(it.meetingConfigs.context)
                AMSDKLogger.debug(
                    TAG,
                    "change deviceName getDefaultCameraIndex $front, $back  current:$currentIndex"
                )
                if (currentIndex == front) {
                    it.switchCamera(back, audioEventsDelegate)
                } else {
                    it.switchCamera(front, audioEventsDelegate)
                }
            }
        }
    }

    override fun startPlayPath(filePath: String) {
        AMSDKInstanceHolder.meetingManager?.startPlayAudio(filePath)
    }

    override fun switchCamera(facing: AMSDKCameraDeviceFacing) {
        // The map's values are copied while holding its lock, because iterating a synchronizedMap
        // view needs manual locking and updateAllCameraDeviceName may clear the map from another
        // thread.
        val cameras = synchronized(mediaDevices) { ArrayList(mediaDevices.values) }
        for (mediaDevice in cameras) {
            val cameraDevice = mediaDevice as? AMSDKCameraDevice
            // switchCamera is called once for each camera with the requested facing, in the map's
            // iteration order. If no camera matches, nothing is called.
            if (cameraDevice != null && cameraDevice.facing == facing) {
                AMSDKInstanceHolder.meetingManager
                    ?.switchCamera(cameraDevice.deviceId.toInt(), audioEventsDelegate)
            }
        }
    }

    /**
     * The action is logged before the null check, so it is recorded even when only the system
     * speakerphone flag changes.
     */
    override fun enableSpeaker(enable: Boolean) {
        val meetingManager = AMSDKInstanceHolder.meetingManager
        AMSDKMonitor.logAction("conference", if(enable) "speakerUnmute" else "speakerMute", mapOf("level" to "info"))
        if (meetingManager == null) {
            (appContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.isSpeakerphoneOn =
                enable
            return
        }

        if (enable) {
            meetingManager?.changeAudioOutput(AMRTCAudioManager.AudioDevice.SPEAKER_PHONE)
        } else {
            // Disabling only asks for a route change when the speaker is currently on, so a
            // repeated disable does nothing. It passes null rather than naming a device.
            if (isSpeakerEnabled()) {
                meetingManager?.changeAudioOutput(null)
            }
        }
    }

    /**
     * The answer comes from the meeting manager first, then the system speakerphone flag. It is
     * true when neither is available.
     */
    override fun isSpeakerEnabled(): Boolean {
        return AMSDKInstanceHolder.meetingManager?.isSpeakerEnabled() ?: ((appContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.isSpeakerphoneOn ?: true)
    }

    /**
     * Both branches need a publisher client. Without one the request is only logged and is not
     * remembered for later.
     */
    override fun enableCamera(enable: Boolean) {
        val meetingManagerImpl = AMSDKInstanceHolder.meetingManager
        if (enable) {
            if (meetingManagerImpl?.getPublisherClient() != null) {
                meetingManagerImpl.getPublisherClient()?.enableVideo(true, null)
            } else {
                AMSDKLogger.debug(TAG, "skip enableCamera, impl(${meetingManagerImpl != null})")
            }
        } else {
            if (meetingManagerImpl?.getPublisherClient() != null) {
                meetingManagerImpl.getPublisherClient()?.enableVideo(false, null)
            } else {
                AMSDKLogger.debug(TAG, "skip enableCamera, impl(${meetingManagerImpl != null})")
            }
        }
    }

    /**
     * Without a meeting manager the request is silently dropped.
     */
    override fun enableAudio(enable: Boolean) {
        val meetingManagerImpl = AMSDKInstanceHolder.meetingManager
        if (meetingManagerImpl != null) {
            if (enable) {
                meetingManagerImpl.unmuteAudio()
            } else {
                meetingManagerImpl.muteAudio()
            }
        }
    }

    /**
     * Returns a new list each call, cameras first and then audio outputs, so callers can change it
     * without touching either map.
     */
    override fun getExistDeviceList(): MutableList<AMSDKMediaDevice> {
        val allDevices = ArrayList<AMSDKMediaDevice>()
        allDevices.addAll(mediaDevices.values)
        allDevices.addAll(audioDevices.values)
        return allDevices
    }

    /**
     * Holds no state. Each event looks up the current singleton and forwards to it only if it is
     * an AMSDKDeviceManagerImpl, otherwise the event is dropped. The same object serves as the
     * camera switch callback and the audio events listener.
     */
    private class AudioEventsDelegate : AMRTCMediaFactory.SwitchDeviceCallBack, AudioManagerEvents {
        override fun onDeviceSwitchCompleted(success: Boolean, newIndex: Int, errMsg: String?
        ) {
            AMSDKLogger.debug("AMSDKDeviceManager", "onDeviceSwitchCompleted $success ${newIndex}, $errMsg")
            (AMSDKDeviceManager.getInstance(null) as? AMSDKDeviceManagerImpl)?.onDeviceSwitchCompleted(success, newIndex, errMsg)
        }

        /**
         * Callback fired once audio device changes (e.g. Bluetooth, Wired headset).
         */
        override fun onAudioDeviceChanged(
            selectedAudioDevice: AudioDevice?, availableAudioDevices: Set<AudioDevice?>?
        ) {
            (AMSDKDeviceManager.getInstance(null) as? AMSDKDeviceManagerImpl)?.onAudioOutputChanged(
                selectedAudioDevice, availableAudioDevices
            )
        }
    }

    /**
     * Camera registry keyed by the camera id string, or by the legacy index written as a string.
     * Entries are replaced wholesale by updateAllCameraDeviceName.
     */
    private val mediaDevices: MutableMap<String?, AMSDKMediaDevice> = Collections.synchronizedMap(
        HashMap()
    )
    /**
     * Audio output registry keyed by AudioDevice name. It holds a null key when the reported set
     * contains a null device.
     */
    private val audioDevices: MutableMap<String?, AMSDKMediaDevice> = Collections.synchronizedMap(
        HashMap()
    )
    /**
     * Created lazily by getAudioEvents. Until then the switchCamera calls pass null as their
     * callback.
     */
    private var audioEventsDelegate: AudioEventsDelegate? = null

    /**
     * Used for system services and for registering receivers. It is null when the constructor gets
     * a null context.
     */
    private val appContext = context?.applicationContext

    /**
     * Listing runs asynchronously, so getExistDeviceList and switchCamera(facing) may see no
     * cameras until the first pass finishes.
     */
    init {
        AMSDKSchedulerUtils.scheduleOnIoThread({
            updateAllCameraDeviceName(context?.applicationContext)
        })
    }

    private var screenStatusReceiver: ScreenStatusReceiver? = null
    private var usbDeviceChangeReceiver: USBBroadcastReceiver? = null
    // Whether the camera was on when the screen went off, so it can be restored on screen on
    private var lastCameraOpenedBeforeScreenOff = false;
    /**
     * Returns the same delegate on every later call, so the audio layer and camera switches share
     * one instance.
     */
    internal fun getAudioEvents(): AudioManagerEvents? {
        if (audioEventsDelegate == null) {
            audioEventsDelegate = AudioEventsDelegate()
        }
        return audioEventsDelegate
    }

    /**
     * Any earlier receivers are unregistered first, so calling this twice does not leave duplicate
     * registrations. The USB receiver is registered before the screen receiver.
     */
    internal fun startAutoCameraStatusHandle() {
        ScreenStatusReceiver.unregisterScreenStatusReceiver(appContext, screenStatusReceiver)
        USBBroadcastReceiver.unregisterUsbReceiver(appContext, usbDeviceChangeReceiver)
        usbDeviceChangeReceiver = USBBroadcastReceiver.registerUsbReceiver(appContext)
        screenStatusReceiver = ScreenStatusReceiver.registerScreenStatusReceiver(appContext)
    }

    /**
     * Fields are cleared after unregistering, so a later stop call is a no-op.
     */
    internal fun stopAutoCameraStatusHandle() {
        ScreenStatusReceiver.unregisterScreenStatusReceiver(appContext, screenStatusReceiver)
        USBBroadcastReceiver.unregisterUsbReceiver(appContext, usbDeviceChangeReceiver)
        screenStatusReceiver = null
        usbDeviceChangeReceiver = null
    }

    /**
     * The enabled flag lets unregistering silence this receiver even if unregisterReceiver throws,
     * which is swallowed, or a broadcast is already being delivered.
     */
    private class ScreenStatusReceiver : BroadcastReceiver() {
        private var enabled = true

        override fun onReceive(context: Context?, intent: Intent?) {
            // Intents without an action are ignored before anything is logged.
            val action = intent?.action ?: return
            AMSDKLogger.debug(TAG, "onReceiveAction:$action $enabled")
            if (!enabled) {
                return
            }
            // Handling is posted to the main thread, and the manager is looked up when the task
            // runs rather than when the broadcast arrives.
            AMSDKSchedulerUtils.scheduleOnMainThread({
                if (action == Intent.ACTION_SCREEN_ON) {
                    (AMSDKDeviceManager.getInstance(context) as? AMSDKDeviceManagerImpl)?.onScreenStatusChange(
                        true
                    ) ?: AMSDKLogger.debug(
                        TAG, "skip event as device manager is null"
                    )
                } else if (action == Intent.ACTION_SCREEN_OFF) {
                    (AMSDKDeviceManager.getInstance(context) as? AMSDKDeviceManagerImpl)?.onScreenStatusChange(
                        false
                    ) ?: AMSDKLogger.debug(
                        TAG, "skip event as device manager is null"
                    )
                }
            })
        }

        companion object {
            private const val TAG = "ScreenStatusReceiver"

            /**
             * A null context registers nothing and returns null, which makes the matching
             * unregister a no-op. Registration errors are swallowed, and the receiver is still
             * returned.
             */
            fun registerScreenStatusReceiver(context: Context?): ScreenStatusReceiver? {
                if (context == null) {
                    return null
                }
                val screenReceiver = ScreenStatusReceiver()
                val filter = IntentFilter(Intent.ACTION_SCREEN_OFF)
                filter.addAction(Intent.ACTION_SCREEN_ON)

                try {
                    context.registerReceiver(screenReceiver, filter)
                } catch (_: Exception) {
                }
                screenReceiver.enabled = true

                return screenReceiver
            }

            fun unregisterScreenStatusReceiver(
                context: Context?,
                receiver: ScreenStatusReceiver?
            ) {
                if (receiver == null) {
                    return
                }
                // The receiver is disabled before unregistering, so it ignores broadcasts even if
                // unregistering fails.
                receiver.enabled = false
                if (context != null) {
                    try {
                        context.unregisterReceiver(receiver)
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Attach and detach both lead to a full camera listing on the main thread. The attached flag
     * itself is not used.
     */
    private class USBBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return

            if (action == UsbManager.ACTION_USB_DEVICE_ATTACHED) {
                AMSDKSchedulerUtils.scheduleOnMainThread({
                    (AMSDKDeviceManager.getInstance(context) as? AMSDKDeviceManagerImpl)?.onUsbDeviceChanged(
                        true
                    )
                })
            } else if (action == UsbManager.ACTION_USB_DEVICE_DETACHED) {
                AMSDKSchedulerUtils.scheduleOnMainThread({
                    (AMSDKDeviceManager.getInstance(context) as? AMSDKDeviceManagerImpl)?.onUsbDeviceChanged(
                        false
                    )
                })
            }
        }

        companion object {
            fun registerUsbReceiver(context: Context?): USBBroadcastReceiver? {
                if (context == null) {
                    return null
                }
                val usbReceiver = USBBroadcastReceiver()
                val filter = IntentFilter()
                filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                try {
                    context.registerReceiver(usbReceiver, filter)
                } catch (_: Exception) {
                }
                return usbReceiver
            }

            /**
             * A null context skips unregistering, and errors from unregistering are swallowed.
             */
            fun unregisterUsbReceiver(context: Context?, receiver: USBBroadcastReceiver?) {
                if (receiver == null) {
                    return
                }
                if (context != null) {
                    try {
                        context.unregisterReceiver(receiver)
                    } catch (_: Exception) {
                    }
                }
            }
        }

    }

    /**
     * Screen off records whether the camera was open, then turns video off. Screen on restores
     * video through enableCamera when it was open before. Otherwise it re-enables publisher video
     * only if the manager still reports the camera open.
     */
    internal fun onScreenStatusChange(screenOn: Boolean) {
        val lastManager = AMSDKInstanceHolder.meetingManager
        // This value is used only for the log line.
        val enable = lastManager?.isCameraOpen()
        AMSDKLogger.debug(TAG, "onScreenStatusChange $screenOn $lastCameraOpenedBeforeScreenOff $enable")
        if (screenOn) {
            if (lastCameraOpenedBeforeScreenOff) {
                enableCamera(true)
            } else {
                val meetingManager = AMSDKInstanceHolder.meetingManager
                if (meetingManager != null && meetingManager.isCameraOpen()) {
                    AMSDKInstanceHolder.meetingManager?.getPublisherClient()?.enableVideo(true, null)
                }
            }

        } else {
            // With no meeting manager this records false, so the next screen on restores nothing
            // through the first branch.
            lastCameraOpenedBeforeScreenOff = AMSDKInstanceHolder.meetingManager?.isCameraOpen() ?: false
            enableCamera(false)
        }
    }

    /**
     * Only successful switches with a non-negative index notify. The index is looked up as a
     * string key: for example, newIndex=1 finds key "1". If no key matches, the method returns
     * without notifying.
     */
    private fun onDeviceSwitchCompleted(isSuccess: Boolean, newIndex: Int, errorMsg: String?) {
        if (isSuccess && newIndex >= 0) {
            val videoInputDevice = mediaDevices[newIndex.toString()] ?: return
            changeListenerDelegate.notifyVideoInputDeviceChanged(videoInputDevice)
        }
    }

    /**
     * The registry is cleared and rebuilt from the reported set, so routes that disappeared are
     * dropped. Every entry gets deviceId "-1", and a null device gets the name "".
     */
    private fun onAudioOutputChanged(
        selectedAudioDevice: AudioDevice?, availableAudioDevices: Set<AudioDevice?>?
    ) {
        audioDevices.clear()
        AMSDKLogger.debug(TAG, "onAudioOutputChanged ${JSON.toJSONString(selectedAudioDevice)}")
        availableAudioDevices?.forEach {
            audioDevices[it?.name] = AMSDKAudioOutputDevice(
                "-1", it?.name ?: "", getAudioDeviceTransportType(it), getAudioDevicePort(it)
            )
        }
        // A selected device missing from the available set produces a null lookup, and no callback
        // fires. A null selection matches only a null entry in the set.
        changeListenerDelegate.notifyAudioOutputDeviceChanged(audioDevices[selectedAudioDevice?.name])
    }

    /**
     * A wired headset is reported as USB transport. A null or unlisted device is treated as
     * built-in.
     */
    private fun getAudioDeviceTransportType(audioDevice: AudioDevice?): AMSDKMediaDeviceTransportType {
        return when (audioDevice) {
            AudioDevice.EARPIECE -> AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_BUILT_IN
            AudioDevice.SPEAKER_PHONE -> AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_BUILT_IN
            AudioDevice.WIRED_HEADSET -> AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_USB
            AudioDevice.BLUETOOTH -> AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_BLUETOOTH
            else -> AMSDKMediaDeviceTransportType.TRANSPORT_TYPE_BUILT_IN
        }
    }

    /**
     * Only earpiece and speakerphone get a specific port. Everything else, null included, is
     * UNSPECIFIED.
     */
    private fun getAudioDevicePort(audioDevice: AudioDevice?): AMSDKAudioOutputDevicePort {
        return when (audioDevice) {
            AudioDevice.EARPIECE -> AMSDKAudioOutputDevicePort.RECEIVER
            AudioDevice.SPEAKER_PHONE -> AMSDKAudioOutputDevicePort.SPEAKER
            AudioDevice.WIRED_HEADSET -> AMSDKAudioOutputDevicePort.UNSPECIFIED
            AudioDevice.BLUETOOTH -> AMSDKAudioOutputDevicePort.UNSPECIFIED
            else -> AMSDKAudioOutputDevicePort.UNSPECIFIED
        }
    }


    /**
     * CopyOnWriteArraySet ignores duplicate registrations and notifies callbacks in the order they were
     * added.
     */
    override fun addMediaDeviceChangeCallBack(callback: AMSDKMediaDeviceChangeCallback) {
        changeListenerDelegate.callbacks.add(callback)
    }

    /**
     * Removing a callback that was never added does nothing.
     */
    override fun removeMediaDeviceChangeCallBack(callback: AMSDKMediaDeviceChangeCallback) {
        changeListenerDelegate.callbacks.remove(callback)
    }

    internal fun onUsbDeviceChanged(isAttached: Boolean) {
        // This runs on the main thread here, while the first listing from init runs on an IO
        // thread.
        updateAllCameraDeviceName(appContext)
    }

    private fun updateAllCameraDeviceName(context: Context?) {
        // The map is cleared before listing, so readers on other threads can briefly see no
        // cameras. If listing fails partway, only the cameras read so far remain.
        mediaDevices.clear()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cameraManager = context?.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
                ?: return
            try {
                val cameraIds = cameraManager.getCameraIdList()
                var cameraCount = cameraIds.size
                for (index in 0 until cameraCount) {
                    val deviceName = cameraIds[index]
                    val characteristics = cameraManager.getCameraCharacteristics(deviceName)
                    val facing =
                        characteristics.get<Int>(CameraCharacteristics.LENS_FACING)

                    // Any camera that is not front-facing is recorded as FACING_BACK, including
                    // external cameras and cameras with no reported facing.
                    if (facing?.toInt() == CameraMetadata.LENS_FACING_FRONT) {
                        mediaDevices[deviceName] = AMSDKCameraDevice(
                            deviceName, deviceName, facing = AMSDKCameraDeviceFacing.FACING_FRONT
                        )
                    } else {
                        mediaDevices[deviceName] = AMSDKCameraDevice(
                            deviceName, deviceName, facing = AMSDKCameraDeviceFacing.FACING_BACK
                        )
                    }

                }
            } catch (e: AndroidException) {
                Logging.e("Camera2Enumerator", "Camera access exception: $e")
            }
        } else {
            // Below API 21 the legacy camera index is used as both the key and the name, for
            // example "0" and "1".
            val number = Camera.getNumberOfCameras()
            for (i in 0 until number) {
                val info = CameraInfo()
                Camera.getCameraInfo(i, info)
                if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    val deviceName = "$i"
                    mediaDevices[deviceName] = AMSDKCameraDevice(
                        deviceName, deviceName, facing = AMSDKCameraDeviceFacing.FACING_FRONT
                    )
                } else {
                    val deviceName = "$i"
                    mediaDevices[deviceName] = AMSDKCameraDevice(
                        deviceName, deviceName, facing = AMSDKCameraDeviceFacing.FACING_BACK
                    )
                }
            }
        }
    }

    /**
     * Properties initialize in textual order, so this is built after the init block has scheduled
     * listing. Listing never reads it.
     */
    private val changeListenerDelegate = ChangeListenerDelegate()

    /**
     * This is an inner class so it can use the outer TAG for logging.
     */
    private inner class ChangeListenerDelegate {
        // Iteration works on a snapshot, so callbacks may add or remove registrations during a
        // notification without an exception. The change only affects later notifications.
        val callbacks: MutableSet<AMSDKMediaDeviceChangeCallback> = CopyOnWriteArraySet()
        fun notifyAudioOutputDeviceChanged(device: AMSDKMediaDevice?) {
            AMSDKLogger.debug(TAG, "onAudioDeviceChanged ${JSON.toJSONString(device)}")
            // A null device is logged but produces no callbacks.
            device?.let {
                // The callback set is read when the main thread task runs, not when it is
                // scheduled.
                AMSDKSchedulerUtils.scheduleOnMainThread({
                    for (callback in callbacks) {
                        callback.onAudioOutputDeviceChanged(it)
                    }
                })
            }
        }

        fun notifyVideoInputDeviceChanged(device: AMSDKMediaDevice) {
            AMSDKLogger.debug(TAG, "onVideoInputDeviceChanged ${JSON.toJSONString(device)}")
            // Unlike audio notifications, this always schedules a task because the device is
            // non-null.
            AMSDKSchedulerUtils.scheduleOnMainThread({
                for (callback in callbacks) {
                    callback.onVideoInputDeviceChanged(device)
                }
            })
        }
    }
}
