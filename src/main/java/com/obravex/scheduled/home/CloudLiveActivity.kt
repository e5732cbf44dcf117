/*
 * Host screen for the live home: it sets the layout and status bar color, then places a new
 * LiveHomeFragment in the liveContent container.
 */
package com.obravex.scheduled.home

import android.os.Bundle

import com.obravex.scheduled.R
import com.obravex.uikit.util.StatusBarUtil
import com.obravex.uiskeleton.baseui.BaseActivity

class CloudLiveActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_live)
        val statusColor = resources.getColor(R.color.status_bar)
        StatusBarUtil.setColor(this, statusColor, 0)
        val fragment = LiveHomeFragment()
        // replace rather than add, so that only this fragment, tagged cloudLive, occupies the
        // container.
        supportFragmentManager.beginTransaction()
                .replace(R.id.liveContent, fragment, "cloudLive")
                .commitAllowingStateLoss()
        // Runs the commit immediately so the fragment is added before onCreate returns, instead of
        // on a later main-thread pass.
        supportFragmentManager.executePendingTransactions()
    }

}
