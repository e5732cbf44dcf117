/*
 * Fills in the meeting code and password lines after scheduling, then picks one of two layouts.
 * With a password it shows the password group at the taller height and its background; otherwise
 * it shows the single-code group at a shorter height. Height is written into layoutParams in
 * place, so the view needs layout params before setMeetingInfo runs.
 */
package com.alibaba.meeting.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.alibaba.meeting.R
import com.obravex.uikit.util.UIHelper
import kotlinx.android.synthetic.main.layout_meeting_info_schedule_success.view.*

class MeetingScheduleSuccessInfoLayout @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {
    private val TAG = "MeetingInputEditLayout"

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_meeting_info_schedule_success, this, true)
    }

    fun setMeetingInfo(meetingCode: String?, password: String?) {
        // A null code is formatted as an empty string, and the same text goes to both code views
        // so whichever group is visible shows it.
        val meetingCodeText = context.getString(R.string.meeting_schedule_success_meeting_code, meetingCode ?: "")
        txtMeetingCode.text = meetingCodeText
        txtMeetingCodeSingle.text = meetingCodeText

        txtMeetingPassword.text = context.getString(R.string.meeting_schedule_success_password, password ?: "")

        // TextUtils.isEmpty is true for both null and "", e.g. password "1234" takes the 76 branch
        // while null or "" takes the 44 branch.
        if (!TextUtils.isEmpty(password)) {
            meetingWithPasswordGroup.visibility = View.VISIBLE
            meetingNoPasswordGroup.visibility = View.GONE
            val height = UIHelper.dpToPx(context, 76)
            layoutParams.height = height
            setBackgroundResource(R.drawable.bg_meeting_schedule_success_code_with_password)
        } else {
            meetingWithPasswordGroup.visibility = View.GONE
            meetingNoPasswordGroup.visibility = View.VISIBLE
            val height = UIHelper.dpToPx(context, 44)
            layoutParams.height = height
            setBackgroundResource(R.drawable.bg_meeting_schedule_success_code)
        }
    }
}
