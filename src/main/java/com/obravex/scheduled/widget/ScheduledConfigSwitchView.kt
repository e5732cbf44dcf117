/*
 * Wraps a titled switch row inflated from a layout. Callers set the title from text or a string
 * resource, set or read the checked state, and attach a change listener. Each method looks up its
 * child view by id on every call instead of caching it.
 */
package com.obravex.scheduled.widget

import android.content.Context
import android.support.annotation.StringRes
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.TextView
import com.obravex.scheduled.R
import com.kyleduo.switchbutton.SwitchButton

class ScheduledConfigSwitchView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // Attaching to this view during construction makes the title and switch children findable
        // by id before any setter runs.
        LayoutInflater.from(context).inflate(R.layout.layout_scheduled_config_setting, this, true)
    }

    fun setCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        val configSwitch: SwitchButton = findViewById(R.id.configSwitch)
        configSwitch.setOnCheckedChangeListener(listener)
    }

    fun setTitle(title: String) {
        val titleView: TextView = findViewById(R.id.configTitle)
        titleView.text = title
    }

    fun setTitle(@StringRes res: Int) {
        val title = context.getString(res)
        setTitle(title)
    }

    fun setConfigChecked(isChecked: Boolean) {
        val configSwitch: SwitchButton = findViewById(R.id.configSwitch)
        configSwitch.isChecked = isChecked
    }

    fun configChecked(): Boolean {
        val configSwitch: SwitchButton = findViewById(R.id.configSwitch)
        return configSwitch.isChecked
    }
}
