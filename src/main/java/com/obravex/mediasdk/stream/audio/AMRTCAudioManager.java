/*
 * Keeps the call's audio output in step with the devices present. start saves the current mode and
 * speakerphone state, takes transient voice-call focus, switches to communication mode and
 * registers for headset-plug and SCO-state broadcasts; stop undoes each of these and drops every
 * listener. Every broadcast and every selectAudioDevice call reruns updateAudioDeviceState, which
 * rebuilds the device set, picks an output, routes only when the pick changed and notifies
 * listeners when the pick or the set changed.
 */
package com.obravex.mediasdk.stream.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import com.obravex.mediasdk.log.AMRTCLogger;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Audio routing for a call: takes audio focus and communication mode while started, tracks which
 * outputs exist (speaker, earpiece, wired headset, Bluetooth) and routes to the chosen one. Without
 * a user choice a Bluetooth device or headset wins, then the speaker or earpiece as configured.
 */
public class AMRTCAudioManager {
    private static final String TAG = "AMRTCAudioManager";

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context mContext;
    private final AudioManager mAudioManager;
    /**
     * Seeded by the constructor and cleared only by selectAudioDevice(null); while true, the
     * automatic pick takes the speaker even when an earpiece is present.
     */
    private boolean mPreferSpeaker;
    /**
     * Copy-on-write, so a listener may add or remove listeners while updateAudioDeviceState is
     * iterating; adding the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<AudioManagerEvents> mEvents = new CopyOnWriteArraySet<>();
    /**
     * Replaced by a new set on each update and never changed in place, so the unmodifiable views
     * handed to listeners stay as delivered; order is Bluetooth, headset or earpiece, then
     * speaker.
     */
    private Set<AudioDevice> mAvailableDevices = new LinkedHashSet<>();
    /**
     * Null before the first update; start clears it so its first update always counts as a change,
     * routes and notifies listeners.
     */
    private AudioDevice mSelectedDevice;
    private AudioDevice mUserSelectedDevice;
    private AudioManager.OnAudioFocusChangeListener mFocusChangeListener;
    private boolean mStarted;
    private int mSavedAudioMode = AudioManager.MODE_NORMAL;
    private boolean mSavedSpeakerphoneOn;
    private MediaPlayer mPlayer;

    /**
     * Given to the system in start; it forwards to whatever listener is set when the change
     * arrives, so setAudioFocusChangeListener works before or after start, and the local copy
     * keeps a concurrent null from landing between check and call.
     */
    private final AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            AMRTCLogger.info(TAG, "onAudioFocusChange " + focusChange);
            AudioManager.OnAudioFocusChangeListener listener = mFocusChangeListener;
            if (listener != null) {
                listener.onAudioFocusChange(focusChange);
            }
        }
    };

    private final BroadcastReceiver mDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AMRTCLogger.info(TAG, "audio device broadcast " + intent.getAction());
            updateAudioDeviceState();
        }
    };

    public AMRTCAudioManager(Context context, boolean useSpeakerLouder) {
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mPreferSpeaker = useSpeakerLouder;
    }

    public void start() {
        // A repeated start is ignored, so the saved mode and speakerphone state stay the ones from
        // before the first start.
        if (mStarted) {
            return;
        }
        mStarted = true;
        mSelectedDevice = null;
        mSavedAudioMode = mAudioManager.getMode();
        mSavedSpeakerphoneOn = mAudioManager.isSpeakerphoneOn();
        mAudioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        mContext.registerReceiver(mDeviceReceiver, filter);
        updateAudioDeviceState();
    }

    public void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        stopPlayAudio();
        try {
            mContext.unregisterReceiver(mDeviceReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        // SCO was started by route when Bluetooth was picked; other outputs need only the
        // speakerphone restore below.
        if (mSelectedDevice == AudioDevice.BLUETOOTH) {
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }
        mAudioManager.setSpeakerphoneOn(mSavedSpeakerphoneOn);
        mAudioManager.setMode(mSavedAudioMode);
        mAudioManager.abandonAudioFocus(mFocusListener);
        mEvents.clear();
        mFocusChangeListener = null;
    }

    public void addAudioManagerEvents(AudioManagerEvents events) {
        // A new listener hears the current pick at once instead of waiting for a change; a null or
        // duplicate gets no call. stop keeps mSelectedDevice, so a listener added after stop hears
        // the last pick.
        if (events != null && mEvents.add(events) && mSelectedDevice != null) {
            events.onAudioDeviceChanged(mSelectedDevice, Collections.unmodifiableSet(mAvailableDevices));
        }
    }

    public void removeAudioManagerEvents(AudioManagerEvents events) {
        mEvents.remove(events);
    }

    public void setAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener) {
        mFocusChangeListener = listener;
    }

    public AudioDevice getSelectedAudioDevice() {
        return mSelectedDevice;
    }

    /**
     * Null goes back to the automatic choice, with the earpiece before the speaker from then on. A
     * device that is not there counts as the automatic choice until it comes.
     */
    public void selectAudioDevice(AudioDevice device) {
        mUserSelectedDevice = device;
        if (device == null) {
            mPreferSpeaker = false;
        }
        updateAudioDeviceState();
    }

    public boolean isSpeakerEnabled() {
        return mSelectedDevice == AudioDevice.SPEAKER_PHONE;
    }

    /**
     * Plays a sound file to the current output; a file that can't be played is only logged.
     */
    public void startPlayAudio(String filePath) {
        stopPlayAudio();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            player.setDataSource(filePath);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The finished player releases itself and clears mPlayer only if no newer
                    // player has taken its place, so a late completion can't drop the current one.
                    mp.release();
                    if (mPlayer == mp) {
                        mPlayer = null;
                    }
                }
            });
            player.prepare();
            player.start();
            mPlayer = player;
        } catch (Exception e) {
            AMRTCLogger.error(TAG, "play audio " + filePath + " failed", e);
            player.release();
        }
    }

    private void stopPlayAudio() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private synchronized void updateAudioDeviceState() {
        Set<AudioDevice> devices = new LinkedHashSet<>();
        boolean wired = mAudioManager.isWiredHeadsetOn();
        boolean bluetooth = mAudioManager.isBluetoothScoOn();
        // On API 23 and later the output list is OR-ed into the legacy flags, so either source is
        // enough to report a device; USB headsets count as wired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (AudioDeviceInfo info : mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                int type = info.getType();
                wired |= type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || type == AudioDeviceInfo.TYPE_USB_HEADSET;
                bluetooth |= type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
            }
        }
        if (bluetooth) {
            devices.add(AudioDevice.BLUETOOTH);
        }
        if (wired) {
            devices.add(AudioDevice.WIRED_HEADSET);
        } else if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            devices.add(AudioDevice.EARPIECE);
        }
        devices.add(AudioDevice.SPEAKER_PHONE);

        AudioDevice selected;
        // Example: the user picked EARPIECE, then plugs in a headset. The set becomes
        // {WIRED_HEADSET, SPEAKER_PHONE}, so the user's pick is skipped and WIRED_HEADSET wins;
        // after unplugging, the set holds EARPIECE again (with telephony) and the user's pick
        // applies once more.
        if (mUserSelectedDevice != null && devices.contains(mUserSelectedDevice)) {
            selected = mUserSelectedDevice;
        } else if (bluetooth) {
            selected = AudioDevice.BLUETOOTH;
        } else if (wired) {
            selected = AudioDevice.WIRED_HEADSET;
        } else if (mPreferSpeaker || !devices.contains(AudioDevice.EARPIECE)) {
            selected = AudioDevice.SPEAKER_PHONE;
        } else {
            selected = AudioDevice.EARPIECE;
        }
        // Computed before mAvailableDevices is replaced because it compares old and new; set
        // equality ignores order, so only added or removed devices count.
        boolean changed = selected != mSelectedDevice || !devices.equals(mAvailableDevices);
        mAvailableDevices = devices;
        if (selected != mSelectedDevice) {
            // route runs before mSelectedDevice is updated because it reads the previous device to
            // decide whether SCO has to be stopped.
            route(selected);
        }
        mSelectedDevice = selected;
        if (changed) {
            AMRTCLogger.info(TAG, "audio device " + selected + " of " + devices);
            for (AudioManagerEvents events : mEvents) {
                events.onAudioDeviceChanged(selected, Collections.unmodifiableSet(devices));
            }
        }
    }

    /**
     * Starts SCO for Bluetooth, stops it when leaving Bluetooth, and turns the speakerphone on
     * only for SPEAKER_PHONE, so every other output switches it off.
     */
    private void route(AudioDevice device) {
        if (device == AudioDevice.BLUETOOTH) {
            mAudioManager.startBluetoothSco();
            mAudioManager.setBluetoothScoOn(true);
        } else if (mSelectedDevice == AudioDevice.BLUETOOTH) {
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }
        mAudioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
    }
}
