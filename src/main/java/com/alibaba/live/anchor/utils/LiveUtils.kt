package com.alibaba.live.anchor.utils

import android.support.annotation.StringRes
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.widget.TextView
import com.obravex.scheduled.utils.containsEmoji
import com.obravex.scheduled.utils.getDefaultPassword

/**
 * Shows the agreement text of the string resource (HTML with links) in the view; each link opens
 * its route through MyURLSpan.
 */
fun TextView.buildLiveAgreement(@StringRes textRes: Int) {
    val html = Html.fromHtml(context.getString(textRes), Html.FROM_HTML_MODE_LEGACY)
    val text = SpannableStringBuilder(html)
    for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
        val start = text.getSpanStart(span)
        val end = text.getSpanEnd(span)
        text.removeSpan(span)
        text.setSpan(MyURLSpan(span.url, this), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    this.text = text
    movementMethod = LinkMovementMethod.getInstance()
}

@JvmName("buildLiveAgreementOn")
fun buildLiveAgreement(textView: TextView, @StringRes textRes: Int) = textView.buildLiveAgreement(textRes)

/**
 * True when the text holds an emoji, by the same rule as a scheduled live's subject.
 */
fun String.checkContainsEmoji(): Boolean = containsEmoji(this)

/**
 * A live password of six random digits.
 */
fun createRandomPassword(): String = getDefaultPassword()
