/*
 * Reads the AliMeetingWidget attributes of a custom row and applies the title text and separator
 * visibility to the given views. applyWidgetStyle also clears the separator's start margin when
 * the full flag is set and recycles the TypedArray itself. applyWidgetStyleForTypedArray skips the
 * full flag and returns the still open TypedArray so the caller can read more attributes. Both do
 * nothing when context is null.
 */
package com.alibaba.meeting.widget

import android.content.Context
import android.content.res.TypedArray
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.meeting.R

fun applyWidgetStyle(context: Context?, attrs: AttributeSet?, txtTitle: TextView, itemSeparator: View) {
    if (context != null) {
        val typeArr = context.obtainStyledAttributes(attrs, R.styleable.AliMeetingWidget)
        if (typeArr != null) {
            val title = typeArr.getString(R.styleable.AliMeetingWidget_meetingWidgetTitle)
            // When these attributes are absent, the separator is shown and kept indented.
            val showSeparator = typeArr.getBoolean(R.styleable.AliMeetingWidget_meetingWidgetShowSeparator, true)
            val full = typeArr.getBoolean(R.styleable.AliMeetingWidget_meetingWidgetFullSeparator, false)
            // An absent title gives null, which the TextView shows as empty text.
            txtTitle.text = title
            if (showSeparator) {
                itemSeparator.visibility = View.VISIBLE
            } else {
                itemSeparator.visibility = View.GONE
            }
            if(full){
                val layoutParams = itemSeparator.layoutParams
                // Only these four parameter types get marginStart set to 0; any other type keeps
                // its margin. The existing params object is changed in place.
                when (layoutParams) {
                    is FrameLayout.LayoutParams -> {
                        layoutParams.marginStart = 0
                    }
                    is RelativeLayout.LayoutParams -> {
                        layoutParams.marginStart = 0
                    }
                    is LinearLayout.LayoutParams -> {
                        layoutParams.marginStart = 0
                    }
                    is ConstraintLayout.LayoutParams -> {
                        layoutParams.marginStart = 0
                    }
                }
            }
            typeArr.recycle()
        }
    }
}

fun applyWidgetStyleForTypedArray(context: Context?, attrs: AttributeSet?, txtTitle: TextView, itemSeparator: View): TypedArray? {
    if (context != null) {
        val typeArr = context.obtainStyledAttributes(attrs, R.styleable.AliMeetingWidget)
        if (typeArr != null) {
            val title = typeArr.getString(R.styleable.AliMeetingWidget_meetingWidgetTitle)
            val showSeparator = typeArr.getBoolean(R.styleable.AliMeetingWidget_meetingWidgetShowSeparator, true)
            txtTitle.text = title
            if (showSeparator) {
                itemSeparator.visibility = View.VISIBLE
            } else {
                itemSeparator.visibility = View.GONE
            }
            // The caller owns this array and must call recycle on it after reading.
            return typeArr
        }
    }
    // Reached when context is null or no array came back, with nothing applied.
    return null
}
