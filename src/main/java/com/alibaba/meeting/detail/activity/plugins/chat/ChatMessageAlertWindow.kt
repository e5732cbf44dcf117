/*
 * Shows a chat message in a popup with a transparent background, whose text width is kept between
 * 100 and 180 dp. updateContent sets the text and reports the width the window needs. scheduleHide
 * dismisses the window on the main thread after a delay, and each new call cancels the pending
 * timer, so only the latest one fires.
 */
package com.alibaba.meeting.detail.activity.plugins.chat

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.alibaba.meeting.R
import com.obravex.baseutil.utils.SchedulerUtils
import com.obravex.uikit.util.UIHelper

class ChatMessageAlertWindow(context: Context) : PopupWindow(context) {

    private val MAX_WIDTH = UIHelper.dpToPx(context, 180)
    private val MIN_WIDTH = UIHelper.dpToPx(context, 100)

    private val showView: View = LayoutInflater.from(context).inflate(R.layout.layout_meeting_chat_alert, null, false)
    private var hideTask: SchedulerUtils.Task? = null

    /**
     * Fixed 48 dp converted to whole pixels; it does not depend on the content.
     */
    val showHeight = UIHelper.dpToPxSize(context, 48)

    init {
        contentView = showView
        isFocusable = true
        isOutsideTouchable = false
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        showView.findViewById<TextView>(R.id.alertContent).apply {
            maxWidth = MAX_WIDTH
            minWidth = MIN_WIDTH
        }

        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Sets the text and returns the width the window needs, capped at MAX_WIDTH.
     */
    fun updateContent(text: String?): Int {
        val textView = showView.findViewById<TextView>(R.id.alertContent)
        textView.text = text
        val width = showView.paddingStart + showView.paddingEnd + textView.paint.measureText(text) +
                textView.paddingStart + textView.paddingEnd

        return Math.min(width.toInt(), MAX_WIDTH)
    }

    fun scheduleHide(delay: Long = 3000L) {
        // Cancelling first keeps an earlier timer from closing the window while a newer message is
        // showing.
        hideTask?.cancel()
        hideTask = SchedulerUtils.runOnMainThreadDelayed(Runnable { this.dismiss() }, delay)
    }
}
