/*
 * Wraps a title and a SwitchButton row inflated into this layout. Every method forwards to those
 * two child views and the widget keeps no state of its own, so configChecked always reads the
 * switch itself.
 */
package com.alibaba.meeting.widget

import android.content.Context
import android.support.annotation.StringRes
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton

import com.alibaba.meeting.R
import com.kyleduo.switchbutton.SwitchButton
import kotlinx.android.synthetic.main.layout_meeting_config_setting.view.*

class MeetingConfigSwitchView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null,
                                                        defStyleAttr: Int = 0) : ConstraintLayout(context,
        attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_meeting_config_setting, this, true)
    }

    // Looks the switch up by id and casts it, reaching the same view as configSwitch, so the
    // listener sits on the SwitchButton itself.
    fun setCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        (findViewById<View>(R.id.configSwitch) as SwitchButton).setOnCheckedChangeListener(listener)
    }

    fun setTitle(title: String) {
        configTitle.text = title
    }

    fun setTitle(@StringRes res: Int) {
        setTitle(context.getString(res))
    }

    fun setConfigChecked(isChecked: Boolean) {
        configSwitch.isChecked = isChecked
    }

    fun configChecked() : Boolean {
        return configSwitch.isChecked
    }
}
