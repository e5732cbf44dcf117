/*
 * Wraps an input field row that switches between a normal and an error state and can show a
 * character counter. showError sets the message, puts a warning icon at the field's end, grows the
 * row to the taller height, and reveals the warning line and message. hideError undoes each of
 * these. The counter reads the field's current text length and caps it at the given maximum.
 */
package com.obravex.scheduled.widget

import android.content.Context
import android.graphics.Rect
import android.support.annotation.StringRes
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obravex.common.log.Logger
import com.obravex.scheduled.R
import com.obravex.uikit.util.ToastUtils
import com.obravex.uikit.util.UIHelper

class ScheduledInputEditLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The two row heights are converted from dp once at construction. The taller one is used only
     * while the error message is shown.
     */
    private val errHeight = UIHelper.dp2px(context, 105)
    private val normalHeight = UIHelper.dp2px(context, 70)

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_scheduled_input_edit_layout, this, true)
    }

    /**
     * @return 错误提示是否不可见
     */
    fun showError(@StringRes msgRes : Int) : Boolean{
        return showError(context.getString(msgRes))
    }

    /**
     * @param msg 错误提示
     * @return 错误提示是否不可见
     */
    fun showError(msg : String) : Boolean {
        if (TextUtils.isEmpty(msg)) {
            val error : TextView = findViewById(R.id.inputErrorMsg)
            error.text = msg
        } else {
            val inputErrorMsg : TextView = findViewById(R.id.inputErrorMsg)
            inputErrorMsg.text = msg
        }
        val itemEditTextView : EditText = findViewById<EditText>(R.id.itemEdit)
        itemEditTextView.apply {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_live_scheduled_password_warning , 0)
        }
        layoutParams.height = errHeight
        findViewById<View>(R.id.warningEditLine).visibility = View.VISIBLE
        findViewById<TextView>(R.id.inputErrorMsg).visibility = View.VISIBLE

        val visibleRect = Rect()
        // Visibility is judged by the message's visible rectangle within its own bounds. An empty
        // rectangle means no part of it is on screen.
        findViewById<TextView>(R.id.inputErrorMsg).getLocalVisibleRect(visibleRect)
        return visibleRect.isEmpty
    }

    fun hideError() {
        findViewById<EditText>(R.id.itemEdit).apply {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0 , 0)
        }
        layoutParams.height = normalHeight
        findViewById<View>(R.id.warningEditLine).visibility = View.GONE
        findViewById<View>(R.id.inputErrorMsg).visibility = View.GONE
    }

    fun showWordCount(show: Boolean, maxCount: Int) {
        findViewById<TextView>(R.id.itemWordCount).apply {
            visibility = if (show) VISIBLE else GONE
        }
        // The count is refreshed even when the counter is being hidden, so a full field still
        // triggers the limit toast.
        setWordCount(maxCount)
    }

    fun setWordCount(maxCount : Int) {
        val itemEditTextView : EditText = findViewById(R.id.itemEdit)
        val wordCount = itemEditTextView.text?.length ?: 0
        Logger.debug("Scheduled", "ScheduledInputEdit", "setWordCount wordCount: $wordCount")
        var tempCount = wordCount
        // Reaching the maximum exactly also counts: with a maximum of 20, both 20 and 25
        // characters display 20 and show the limit toast. Null text counts as 0.
        if (tempCount >= maxCount) {
            tempCount = maxCount
            ToastUtils.showToast(context, R.string.live_input_word_count_tip)
        }

        val itemWordCountTextView : TextView = findViewById(R.id.itemWordCount)
        itemWordCountTextView.apply {
            text = context.getString(R.string.live_input_word_count, tempCount)
        }
    }
}
