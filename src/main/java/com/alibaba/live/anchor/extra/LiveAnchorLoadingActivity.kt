/*
 * Routes an opened live room to the right screen. It reads a liveUUID from the intent, then uses a
 * detail handed over by the previous page, or loads one through LiveAnchorJoinUseCase while the
 * background image shows. It then forwards to the audience route, the ended page or the anchor
 * page and closes itself. A pending load is held in detailDisposable and disposed in onDestroy, so
 * a late result is not delivered after the activity is gone.
 */
package com.alibaba.live.anchor.extra

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.cloudmeeting.live.common.data.LiveDetailData
import com.alibaba.cloudmeeting.live.common.data.LiveStatusEnum
import com.alibaba.cloudmeeting.live.common.utils.bindLivePageGg
import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.live.anchor.R
import com.alibaba.live.anchor.detail.LiveAnchorActivity
import com.alibaba.live.anchor.utils.makeWindowFullScreen
import com.obravex.common.log.Logger
import com.obravex.imgcache.ui.RetryableDraweeWrapperView
import com.obravex.thanosapiservice.user.IUserService
import com.obravex.uikit.util.ToastUtils
import com.obravex.uiskeleton.baseui.BaseActivity
import com.obravex.uiskeleton.util.ErrorMsgUtil
import io.reactivex.disposables.Disposable
import java.io.Serializable

class LiveAnchorLoadingActivity : BaseActivity() {

    private var detailDisposable: Disposable? = null

    override fun getPageName() = "LiveAnchorLoadingPage"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        makeWindowFullScreen(this.window)
        setContentView(R.layout.activity_live_anchor_loading)

        val uuid = intent.getStringExtra("liveUUID")
        // A null or empty id closes the page before any request is made.
        if (TextUtils.isEmpty(uuid)) {
            Logger.debug("LiveAnchor", this.getPageName(), "liveUuid is empty, exit!")
            finish()
            return
        }
        // The safe cast gives null when the extra is missing or has another type, which falls back
        // to fetching.
        val detail = intent.getSerializableExtra("detail") as? LiveDetailData

        if (detail != null) { // 前置页已经获取到detail不再拉
            handleDetail(detail)
        } else {
            val bg = intent.getStringExtra("bgImg")
            bindLivePageGg(findViewById<RetryableDraweeWrapperView>(R.id.liveBackground), bg)
            // On failure, the error message is shown, falling back to the no-network text, and the
            // page closes without an animation.
            detailDisposable = LiveAnchorJoinUseCase().execute(uuid).subscribe({
                handleDetail(it)
            }, {
                ToastUtils.showToast(this, ErrorMsgUtil.getErrorMsg(it, this.getString(R.string.common_err_noNetwork)))
                this.overridePendingTransition(0, 0)
                finish()
            })
        }
    }

    private fun handleDetail(detail: LiveDetailData) {
        // A missing user service gives a null account, which never equals the creator id, so the
        // user is routed to the audience page.
        val username = BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java)?.userAccount
        if (detail.creatorId != username) { // 非创建者 跳转观众模式
            BundlePlatform.getBundleContext().getRouterIntent(this, "live/audience")
                    .putExtra("liveUUID", detail.liveUUID)
                    .putExtra("detail", detail as Serializable).let {
                        this.overridePendingTransition(0, 0)
                        startActivity(it)
                        finish()
                    }
            return
        } else {
            // Only the END status code goes to the ended page; any other status opens the anchor
            // page. Both targets receive the id and the whole detail, so they need not fetch it
            // again.
            if (detail.liveStatus == LiveStatusEnum.END.code) {
                Intent(this, LiveEndedActivity::class.java)
            } else {
                Intent(this, LiveAnchorActivity::class.java)
            }.putExtra("liveUUID", detail.liveUUID).putExtra("detail", detail as Serializable)
                    .let {
                        this.overridePendingTransition(0, 0)
                        startActivity(it)
                        finish()
                    }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stays null when the detail came from the intent; takeIf skips a subscription that is
        // already disposed.
        detailDisposable?.takeIf {
            !it.isDisposed
        }?.dispose()
    }
}
