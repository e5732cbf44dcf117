/*
 * Clickable span that draws link text in theme_light with no underline and, on tap, routes mUrl
 * through the bundle context's router.
 */
package com.alibaba.live.anchor.utils

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.live.anchor.R

internal class MyURLSpan(private val mUrl: String, private val tv: TextView) : ClickableSpan() {

    /**
     * super is not called, so ClickableSpan's default link color and underline are replaced here.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.apply {
            color = tv.context.resources.getColor(R.color.theme_light)
            isUnderlineText = false
        }
    }

    override fun onClick(widget: View) {
        BundlePlatform.getBundleContext().router(widget.context, mUrl)
    }
}
