/*
 * Lists four audio device kinds: speakerphone, wired headset, earpiece and Bluetooth.
 */
package com.alibaba.live.anchor.core

enum class AudioDeviceType {
    SPEAKER_PHONE,
    WIRED_HEADSET,
    EARPIECE,
    BLUETOOTH
}
