/*
 * Base row holder for chat messages. Subclasses implement bindData and use two helpers: one
 * compares senders, the other renders message text as HTML with its links recolored.
 */
package com.alibaba.meeting.detail.activity.plugins.chat

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View

/**
 * ChatViewHolder
 */
abstract class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    abstract fun bindData(curMsg: ChatMessageWrapper, preMsg: ChatMessageWrapper?)


    /**
     * judge if two person equal
     */
    protected fun isSameUser(msg1: ChatMessageWrapper, msg2: ChatMessageWrapper?): Boolean {
        // Compares sender UUIDs ignoring case; a null previous message puts null on the other
        // side, so the result is false unless this UUID is also null.
        return msg1.msg.originMemberUUID.equals(msg2?.msg?.originMemberUUID, true)
    }


    protected fun handleInputText(text: String?): Spanned? {
        // Null or empty input returns null rather than an empty Spanned.
        if (TextUtils.isEmpty(text)) {
            return null
        }

        val spanned = Html.fromHtml(text)
        val spans = spanned.getSpans(0, spanned.length, URLSpan::class.java)

        val spanBuilder = SpannableStringBuilder(spanned)
        // Each URLSpan is replaced by a blue ForegroundColorSpan over the same range, so link text
        // stays colored but is no longer a URLSpan. The start and end come from the original
        // spanned, because the span has already been removed from the builder.
        spans.forEach {
            spanBuilder.removeSpan(it)
            spanBuilder.setSpan(ForegroundColorSpan(Color.BLUE),
                    spanned.getSpanStart(it), spanned.getSpanEnd(it), Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }

        return spanBuilder
    }
}
