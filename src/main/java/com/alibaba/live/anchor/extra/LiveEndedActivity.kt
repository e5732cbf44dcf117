/*
 * Shows the summary of a finished live room: title bar, audience count and background, all read
 * from the "detail" extra. If that extra is missing or not a LiveDetailData, the title bar gets
 * null name and creator, the END status and the current time as book time, and the count shows 0.
 * The back button and the system back key both close the page.
 */
package com.alibaba.live.anchor.extra

import android.os.Bundle
import android.view.View
import com.alibaba.cloudmeeting.live.common.data.LiveDetailData
import com.alibaba.cloudmeeting.live.common.data.LiveStatusEnum
import com.alibaba.cloudmeeting.live.common.utils.bindLivePageGg
import com.alibaba.cloudmeeting.live.common.widget.LiveTitleBar
import com.alibaba.live.anchor.R
import com.alibaba.live.anchor.utils.makeWindowFullScreen
import com.obravex.imgcache.ui.RetryableDraweeWrapperView
import com.obravex.uiskeleton.baseui.BaseActivity

class LiveEndedActivity: BaseActivity() {
    companion object {
        const val TAG = "LiveOverPage"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        makeWindowFullScreen(this.window)
        setContentView(R.layout.activity_live_ended)

        val detail = intent.getSerializableExtra("detail") as? LiveDetailData
        val titleData = LiveTitleBar.LiveTitleData(detail?.liveName, detail?.creatorName, detail?.liveStatus
                ?: LiveStatusEnum.END.code, detail?.liveBookTime
                ?: System.currentTimeMillis())
        findViewById<LiveTitleBar>(R.id.liveTitleBar).setData(titleData)
        // The Long visit count is shown as plain text, for example 0 becomes "0".
        findViewById<LiveTitleBar>(R.id.liveTitleBar).updateAudienceNum((detail?.liveInfo?.visitNumber
                ?: 0L).toString())
        findViewById<LiveTitleBar>(R.id.liveTitleBar).findViewById<View>(R.id.btnBack).setOnClickListener {
            finish()
        }
        bindLivePageGg(findViewById<RetryableDraweeWrapperView>(R.id.liveBg), detail?.liveInfo?.backgroundImg)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun getPageName() = TAG

}
