/*
 * Shows a confirmation screen for a newly scheduled meeting, built from the CalendarItem passed in
 * the intent extra "detail". onCreate fills in the subject, time range and code/password block,
 * then wires buttons that copy the meeting code, password or invite text to the clipboard with a
 * toast. One button opens the "meeting/info" screen with the same item and closes this one. Most
 * actions also log a page event.
 */
package com.alibaba.meeting.schedule

import android.os.Bundle
import android.widget.TextView
import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.meeting.R
import com.alibaba.meeting.calendar.CalendarItem
import com.alibaba.meeting.list.core.CalendarFormat
import com.obravex.baseutil.Platform
import com.obravex.baseutil.utils.ClipboardUtils
import com.obravex.common.track.Tracker
import com.obravex.skeleton.observeClick
import com.obravex.uikit.util.StatusBarUtil
import com.obravex.uikit.util.ToastUtils
import com.obravex.uikit.widget.StandardTitleBar
import com.obravex.uiskeleton.baseui.BaseActivity
import kotlinx.android.synthetic.main.activity_meeting_schedule_success.*

class MeetingScheduleSuccessActivity : BaseActivity() {
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meeting_schedule_success)
        StatusBarUtil.setColor(this, resources.getColor(R.color.status_bar),0)
        val detail = intent.getSerializableExtra("detail") as? CalendarItem
        // If the extra is missing or is not a CalendarItem, the safe cast yields null, so the
        // screen closes and returns before any view is bound.
        detail ?: run {
            finish()
            return
        }
        // Only the two back-style actions are handled; other title bar actions do nothing.
        titleBar.setOnActionListener { _, i ->
            when (i) {
                StandardTitleBar.VIEW_TYPE_BACK, StandardTitleBar.VIEW_TYPE_BACKTEXT -> {
                    finish()
                }
            }
        }

        // A null subject is shown as empty text.
        txtMeetingSubject.text = detail.subject ?: ""
        txtMeetingTime.text = CalendarFormat.formatDetailTime(detail.beginDate, detail.endDate)
        layoutMeetingKeyInfo.setMeetingInfo(detail.meetingInfo.meetingCode, detail.password)
        btnViewDetail.observeClick {
            // The item is passed on under the same "detail" key, so the detail screen reads it the
            // same way this one does.
            this.startActivity(BundlePlatform.getBundleContext().getRouterIntent(this, "meeting/info").also {
                it.putExtra("detail", detail)
            })
            // Finishing after the start removes this screen from the back stack.
            finish()
            Tracker.trackPageEvent(pageName, "reserveSuccess_toDetail")
        }

        layoutMeetingKeyInfo.findViewById<TextView>(R.id.actionCopyCode).observeClick {
            Platform.getContext().let {
                ClipboardUtils.copyText(it, detail.meetingInfo.meetingCode)
                ToastUtils.showToast(it, R.string.meeting_schedule_tips_code_copyed)
            }
            Tracker.trackPageEvent(pageName, "reserveSuccess_copyId")
        }

        layoutMeetingKeyInfo.findViewById<TextView>(R.id.actionCopyPassword).observeClick {
            Platform.getContext().let {
                ClipboardUtils.copyText(it, detail.password)
                ToastUtils.showToast(it, R.string.meeting_schedule_tips_password_copyed)
            }
            Tracker.trackPageEvent(pageName, "reserveSuccess_copyPassWd")
        }

        // Copies the same code as actionCopyCode but logs no tracking event.
        layoutMeetingKeyInfo.findViewById<TextView>(R.id.actionCopyCodeSingle).observeClick {
            Platform.getContext().let {
                ClipboardUtils.copyText(it, detail.meetingInfo.meetingCode)
                ToastUtils.showToast(it, R.string.meeting_schedule_tips_code_copyed)
            }
        }

        btnCopyInvite.observeClick {
            Platform.getContext().let {
                // The invitation copied is the item's default share message.
                ClipboardUtils.copyText(it, detail.shareMessageDefault)
                ToastUtils.showToast(it, R.string.meeting_schedule_tips_message_copyed)
            }
            Tracker.trackPageEvent(pageName, "reserveSuccess_copyInvitation")
        }
    }
}
