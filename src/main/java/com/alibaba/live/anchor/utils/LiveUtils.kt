package com.alibaba.live.anchor.utils

import android.support.annotation.StringRes
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.widget.TextView
import java.security.SecureRandom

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
 * True when the text holds an emoji: a character outside the basic plane, or one of the symbol
 * and dingbat blocks emoji are drawn from.
 */
fun String.checkContainsEmoji(): Boolean {
    var i = 0
    while (i < length) {
        val codePoint = codePointAt(i)
        if (codePoint > 0xFFFF || codePoint in 0x2600..0x27BF || codePoint in 0x2B00..0x2BFF
                || codePoint == 0x200D || codePoint in 0xFE00..0xFE0F) {
            return true
        }
        i += Character.charCount(codePoint)
    }
    return false
}

/**
 * A live password of six random digits.
 */
fun createRandomPassword(): String {
    val random = SecureRandom()
    return (1..6).joinToString("") { random.nextInt(10).toString() }
}
