/*
 * Adapts the base interactive controller for the anchor screen. It hides the title bar the base
 * view builds and swaps in one the caller passes in, leaves title bar setup empty, and adds a
 * full-width action strip. A stored flag limits a scroll hint to a single showing.
 */
package com.alibaba.live.anchor.detail

import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.alibaba.cloudmeeting.live.common.data.LiveDetailData
import com.alibaba.cloudmeeting.live.common.widget.BaseInteractiveController
import com.alibaba.cloudmeeting.live.common.widget.LiveTitleBar
import com.alibaba.live.anchor.R
import com.obravex.baseutil.Platform
import com.obravex.storage.StorageManager
import com.obravex.uikit.util.UIHelper

class AnchorInteractiveController(liveDetail: LiveDetailData?, private val totalTitleBar: LiveTitleBar): BaseInteractiveController(liveDetail) {

    // The toast is shown only the first time; the flag is cleared right after reading it.
    override fun shouldShowScrollCleanToast(): Boolean {
        val storage = StorageManager.getInstance(Platform.getContext()).primaryStorage
        val isShowToast = storage.getBoolean(KEY_NEED_SHOW_SCROLL_TOAST, true)
        // The flag is written false before returning, so every later call returns false even if
        // the toast was never shown.
        storage.putBoolean(KEY_NEED_SHOW_SCROLL_TOAST, false)
        return isShowToast
    }

    /**
     * Empty, so no title bar setup runs at this step.
     */
    override fun initTitleBar() {
    }

    override fun generateViewContent(host: FragmentActivity): View {
        val rootView = super.generateViewContent(host)
        // The base content is built first so its own title bar exists to hide before the field is
        // pointed at the caller's bar.
        titleBar?.visibility = View.GONE
        titleBar = totalTitleBar
        return rootView
    }

    override fun initActionLayout(parent: FrameLayout, inflater: LayoutInflater) {
        // Height is 56 dp, converted to pixels using the parent's context.
        parent.addView(inflater.inflate(R.layout.layout_anchor_action_layout, parent, false),
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UIHelper.dpToPx(parent.context, 56)))
    }

    companion object {
        private const val KEY_NEED_SHOW_SCROLL_TOAST = "anchor_need_show_scroll_clean_toast"
    }
}
