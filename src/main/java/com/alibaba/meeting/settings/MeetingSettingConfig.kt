/*
 * Holds the storage keys and read helpers for the three meeting defaults. The settings screen
 * writes these keys, and other code can read them here without a storage handle. Every reader
 * falls back to false when a key is absent.
 */
package com.alibaba.meeting.settings

import android.content.Context

import com.obravex.storage.PrimaryStorage
import com.obravex.storage.StorageManager

object MeetingSettingConfig {

    /**
     * Each key must stay the same as the one MeetingSettingActivity writes, or the saved choices
     * will not be found.
     */
    const val CONFIG_MUTE_AUDIO = "meetingMuteAudioDefault"
    const val CONFIG_CLOSE_CAMERA = "meetingCloseCameraDefault"
    const val CONFIG_OPEN_BEAUTIFY = "meetingOpenBeautify"

    @JvmStatic
    fun muteAudioDefault(context: Context): Boolean {
        val storage = StorageManager.getInstance(context).primaryStorage
        return storage.getBoolean(CONFIG_MUTE_AUDIO, false)
    }

    @JvmStatic
    fun closeCameraDefault(context: Context): Boolean {
        val storage = StorageManager.getInstance(context).primaryStorage
        return storage.getBoolean(CONFIG_CLOSE_CAMERA, false)
    }

    @JvmStatic
    fun openBeautifyDefault(context: Context): Boolean {
        val storage = StorageManager.getInstance(context).primaryStorage
        return storage.getBoolean(CONFIG_OPEN_BEAUTIFY, false)
    }

    /**
     * Unlike the readers, this takes a storage instance from the caller, and it writes any key it
     * is given.
     */
    fun updateConfig(storage: PrimaryStorage, key: String, value: Boolean) {
        storage.putBoolean(key, value)
    }
}
