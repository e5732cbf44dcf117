package com.alibaba.meeting.detail

/**
 * Output routes reported by MediaDeviceChangeCallbackTemplate. USB transport maps to
 * WIRED_HEADSET.
 */
enum class AudioDeviceType {
    SPEAKER_PHONE, // Speaker is on
    WIRED_HEADSET, // Wired headset, such as a headphone
    EARPIECE, // Earpiece, speaker off
    BLUETOOTH; // Bluetooth, such as an AirPod
}
