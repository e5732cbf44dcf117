/*
 * Compound button that inflates its own layout and swaps its icon for a progress bar while
 * loading. startLoading hides the icon and shows the bar, with progress_start_live set as both of
 * its drawables; stopLoading reverses this and clears both drawables. Children are looked up by id
 * on every call.
 */
package com.alibaba.live.anchor.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.alibaba.live.anchor.R

class LiveActionButton : ConstraintLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Passing attachToRoot true places the inflated views under this layout, which is where
        // the findViewById calls look for them.
        LayoutInflater.from(context).inflate(R.layout.layout_btn_live_action, this, true)
    }

    fun setTitle(resId: Int) {
        findViewById<TextView>(R.id.txtAction).setText(resId)
    }

    fun startLoading() {
        // INVISIBLE rather than GONE keeps the icon's space, so toggling loading does not reflow
        // the layout.
        findViewById<ImageView>(R.id.iconAction).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.pbActionLoading).apply {
            this.visibility = View.VISIBLE
            this.indeterminateDrawable =
                ContextCompat.getDrawable(this@LiveActionButton.context, R.drawable.progress_start_live)
            this.progressDrawable =
                ContextCompat.getDrawable(this@LiveActionButton.context, R.drawable.progress_start_live)
        }
    }

    fun stopLoading() {
        findViewById<ImageView>(R.id.iconAction).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.pbActionLoading).apply {
            this.visibility = View.INVISIBLE
            this.indeterminateDrawable = null
            this.progressDrawable = null
        }
    }
}
