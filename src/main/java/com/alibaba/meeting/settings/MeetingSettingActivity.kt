/*
 * Persists three on/off meeting preferences (mute microphone, turn camera off, enable beautify)
 * and shows them as toggle rows. In onCreate each row is given its title and its saved value, read
 * with a default of false. A listener then writes every change straight back to primary storage
 * under the keys in MeetingSettingConfig and sends one tracking event. The back actions in the
 * title bar close the screen.
 */
package com.alibaba.meeting.settings

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton

import com.alibaba.meeting.R
import com.obravex.common.track.Tracker
import com.obravex.storage.StorageManager
import com.obravex.uikit.util.StatusBarUtil
import com.obravex.uikit.widget.StandardTitleBar
import com.obravex.uiskeleton.baseui.BaseActivity

import kotlinx.android.synthetic.main.activity_meeting_settings.*

class MeetingSettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meeting_settings)

        StatusBarUtil.setColor(this, resources.getColor(R.color.status_bar), 0)

        titleBar.setOnActionListener(object : StandardTitleBar.OnActionListener {
            override fun onActionClicked(actionView: View?, actionId: Int) {
                // Both back variants close the screen, and any other action id is ignored.
                if (actionId == StandardTitleBar.VIEW_TYPE_BACKTEXT || actionId == StandardTitleBar.VIEW_TYPE_BACK) {
                    finish()
                }
            }
        })

        // All three listeners capture this one storage instance, so a toggle is saved the moment
        // it flips, with no separate save step.
        val storage = StorageManager.getInstance(this).primaryStorage
        configMuteAudio.setTitle(R.string.meeting_config_title_mute_audio)
        // A key that was never written reads as false, so every switch starts off on a fresh
        // install.
        configMuteAudio.setConfigChecked(storage.getBoolean(MeetingSettingConfig.CONFIG_MUTE_AUDIO, false))
        configMuteAudio.setCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {

            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                storage.putBoolean(MeetingSettingConfig.CONFIG_MUTE_AUDIO, isChecked)
                // The reported value is the inverse of the switch: checking "mute" means the
                // microphone is off, so isChecked true is sent as "false".
                Tracker.trackPageEventDetail(pageName, "setting_microphone","isOn", if (isChecked) "false" else "true")
            }

        })

        configCloseCamera.setTitle(R.string.meeting_config_title_close_camera)
        configCloseCamera.setConfigChecked(storage.getBoolean(MeetingSettingConfig.CONFIG_CLOSE_CAMERA, false))
        configCloseCamera.setCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                storage.putBoolean(MeetingSettingConfig.CONFIG_CLOSE_CAMERA, isChecked)
                // Also inverted: checking "close camera" reports the camera as not on.
                Tracker.trackPageEventDetail(pageName, "setting_camera","isOn", if (isChecked) "false" else "true")

            }

        })

        configOpenBeautify.setTitle(R.string.meeting_config_title_open_beautify)
        // Only the beautify row, the last of the three, has its separator hidden.
        configOpenBeautify.findViewById<View>(R.id.itemSeparator).visibility = View.GONE
        configOpenBeautify.setConfigChecked(storage.getBoolean(MeetingSettingConfig.CONFIG_OPEN_BEAUTIFY, false))
        configOpenBeautify.setCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                storage.putBoolean(MeetingSettingConfig.CONFIG_OPEN_BEAUTIFY, isChecked)

                // Unlike the two rows above, this value is not inverted, because the switch turns
                // beautify on.
                Tracker.trackPageEventDetail(pageName, "setting_beauty","isOn", if (isChecked) "true" else "false")

            }

        })

    }
}
