/*
 * Shows an input row that can switch into an error state: showError sets the message, a warning
 * drawable, a warning line and a taller height, and hideError undoes each of those. Both change
 * layoutParams in place, so the view must already have layout params, as after being added to a
 * parent.
 */
package com.alibaba.meeting.widget

import android.content.Context
import android.graphics.Rect
import android.support.annotation.StringRes
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.alibaba.meeting.R
import com.obravex.uikit.util.UIHelper
import kotlinx.android.synthetic.main.layout_meeting_input_edit_layout.view.*

class MeetingInputEditLayout @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    private val TAG = "MeetingInputEditLayout"

    // Built from 105 and 70 through UIHelper.dp2px; showError takes errHeight and hideError takes
    // normalHeight.
    private val errHeight = UIHelper.dp2px(context, 105)
    private val normalHeight = UIHelper.dp2px(context, 70)

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_meeting_input_edit_layout, this, true)
    }

    fun showError(@StringRes msgRes: Int) : Boolean {
        return showError(context.getString(msgRes))
    }

    fun showError(msg: String) : Boolean {
        if (TextUtils.isEmpty(msg)) {
            inputErrorMsg.text = msg
        } else {
            inputErrorMsg.text = msg
        }
        // The warning drawable goes in the end slot; hideError passes 0 to every slot, clearing
        // all four.
        itemEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_password_warning, 0)
        layoutParams.height = errHeight
        warningEditLine.visibility = View.VISIBLE
        inputErrorMsg.visibility = View.VISIBLE

        // Returns true when the visible rect of the message comes out empty, that is, none of it
        // is visible at this moment.
        val rect = Rect()
        inputErrorMsg.getLocalVisibleRect(rect)
        return rect.isEmpty
    }

    fun hideError() {
        itemEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        layoutParams.height = normalHeight
        warningEditLine.visibility = View.GONE
        inputErrorMsg.visibility = View.GONE
    }
}
