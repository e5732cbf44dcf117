/*
 * Shows the details of one scheduled live and lets the user copy its password, link and
 * invitation, join or start it, edit it, or delete it. onCreate needs a live UUID extra and a
 * current account. It shows any detail passed in right away, then asks LiveActionPresenter to load
 * a fresh one; the presenter answers through the ILiveActionView callbacks. onQueryLiveInfoSuccess
 * rebinds the whole screen each time it runs. onQueryLiveInfoFailed shows a retryable placeholder
 * only when no passed-in detail is on screen. Deletion goes through a confirm dialog.
 */
package com.obravex.scheduled.schedule

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.support.constraint.ConstraintLayout

import com.alibaba.footstone.extension.BundlePlatform
import com.obravex.baseutil.utils.ClipboardUtils
import com.obravex.baseutil.utils.DeviceInfo
import com.obravex.imgcache.ui.RetryableDraweeWrapperView
import com.obravex.scheduled.R
import com.obravex.scheduled.home.entity.LiveItemInfo
import com.obravex.scheduled.schedule.presenter.ILiveActionView
import com.obravex.scheduled.schedule.presenter.LiveActionPresenter
import com.obravex.scheduled.utils.CalendarFormat
import com.obravex.scheduled.utils.getCurrentUserAccount
import com.obravex.scheduled.utils.isCurrentUser
import com.obravex.skeleton.observeClick
import com.obravex.uikit.util.StatusBarUtil
import com.obravex.uikit.util.ToastUtils
import com.obravex.uikit.widget.PlaceHolderView
import com.obravex.uikit.widget.StandardTitleBar
import com.obravex.uikit.widget.fragmentdialog.ConfirmDialogFragment
import com.obravex.uiskeleton.baseui.BaseActivity

import java.io.Serializable

class LiveInfoActivity : BaseActivity(), ILiveActionView {

    /**
     * Detail passed in by the launching screen, or null if none was given; onQueryLiveInfoFailed
     * checks it to decide whether to show the placeholder.
     */
    private var detail: LiveItemInfo? = null
    private val presenter = LiveActionPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_info)
        StatusBarUtil.setColor(this, resources.getColor(R.color.status_bar), 0)
        // Attached before any load is started, so the presenter's callbacks have a view to reach.
        presenter.attachView(this)
        val currentAccount = getCurrentUserAccount()
        val uuid = intent.getStringExtra("liveUUID")
        // Without a UUID or a signed-in account nothing can be loaded, so the screen closes at
        // once.
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(currentAccount)) {
            finish()
            return
        }

        this.detail = intent.getSerializableExtra("detail") as? LiveItemInfo
        // A passed-in detail is shown before the network load, so the screen has content while
        // waiting.
        this.detail?.let {
            this.onQueryLiveInfoSuccess(it)
        }

        findViewById<StandardTitleBar>(R.id.titleBar).setOnActionListener { _, type ->
            if (type == StandardTitleBar.VIEW_TYPE_BACK || type == StandardTitleBar.VIEW_TYPE_BACKTEXT) {
                finish()
            } else if (type == StandardTitleBar.VIEW_TYPE_NEXT) {
                // The edit action opens the create screen with the presenter's current detail;
                // this screen closes only if the route resolved to an intent.
                val intent = BundlePlatform.getBundleContext().getRouterIntent(this, "live/create")
                if (intent != null) {
                    intent.putExtra("detail", presenter.getCurrentLiveInfo() as Serializable?)
                    startActivity(intent)
                    finish()
                }

            }
        }

        // Whichever query callback fires dismisses this progress dialog.
        showProgressDialog()
        // currentAccount was checked as non-empty above, so this block runs.
        currentAccount?.run {
            presenter.loadLiveDetail(uuid, this)
        }

    }

    private fun setModifyAction(info: LiveItemInfo) {
        // canDeleteLive serves as the ownership test here, and only then does the title bar get
        // the modify text.
        val isOwnLive = presenter.canDeleteLive(info)
        if (isOwnLive) {
            findViewById<StandardTitleBar>(R.id.titleBar).setNextActionText(getString(R.string.live_info_action_modify))
        }
    }

    private fun bindDetail(info: LiveItemInfo) {
        findViewById<TextView>(R.id.txtLiveSubject).setText(info.liveName ?: "")
        findViewById<TextView>(R.id.txtLiveTime).setText(CalendarFormat.formatDateTime(info.bookTime))
        if (!TextUtils.isEmpty(info.coverImg)) {
            findViewById<RetryableDraweeWrapperView>(R.id.txtLiveCover).setImageURI(info.coverImg);
        }
        // The cover group is hidden when there is no cover URL, even though the image is then left
        // unset.
        findViewById<RelativeLayout>(R.id.liveCoverGroup).setVisibility(
                if (TextUtils.isEmpty(info.coverImg)) View.GONE else View.VISIBLE
        )
        findViewById<TextView>(R.id.txtLiveInfo).setText(
                if (TextUtils.isEmpty(info.liveDesc)) getString(R.string.live_schedule_title_introduction_nocontent) else info.liveDesc
        )

        // The password is shown only to the live's creator, and only when one is set.
        if (isCurrentUser(info.creator) && !TextUtils.isEmpty(info.password)) {
            findViewById<TextView>(R.id.txtPassword).setText(info.password)
            findViewById<RelativeLayout>(R.id.passwordGroup).setVisibility(View.VISIBLE)
        } else {
            findViewById<RelativeLayout>(R.id.passwordGroup).setVisibility(View.GONE)
        }
        // A liveStatus of 1 hides the bottom layout; any other value shows it.
        findViewById<ConstraintLayout>(R.id.bottomLayout).setVisibility(
                if (info.liveStatus == 1) View.GONE else View.VISIBLE
        )
        if (TextUtils.isEmpty(info.shareUrl)) {
            findViewById<ConstraintLayout>(R.id.liveLinkGroup).setVisibility(View.GONE)
        } else {
            findViewById<ConstraintLayout>(R.id.liveLinkGroup).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.txtLiveLink).setText(info.shareUrl)
            // Caps the link width at five sixths of the screen width, e.g. 1080 * 5 / 6 = 900 px.
            findViewById<TextView>(R.id.txtLiveLink).setMaxWidth(DeviceInfo.getInstance().screenWidth * 5 / 6)
        }
        // Owners see the start label on this button and everyone else sees the join label,
        // matching the anchor and audience routes in bindActions.
        if (presenter.canDeleteLive(info)) {
            findViewById<Button>(R.id.btnJoinLive).setText(getString(R.string.live_schedule_success_start))
        } else {
            findViewById<Button>(R.id.btnJoinLive).setText(getString(R.string.live_info_join))
        }

    }


    private fun bindActions(info: LiveItemInfo) {
        // Called from onQueryLiveInfoSuccess, which can run both for the passed-in detail and for
        // the loaded one, so every binding below is made again on each call with the newer info.
        val isOwnLive = presenter.canDeleteLive(info)
        // 密码复制
        findViewById<TextView>(R.id.txtActionPassword).observeClick {
            ClipboardUtils.copyText(this, info.password)
            ToastUtils.showToast(this, getString(R.string.live_info_tips_code_copyed))
        }
        // 链接复制
        findViewById<TextView>(R.id.txtActionLiveLink).observeClick {
            ClipboardUtils.copyText(this, info.shareUrl)
            ToastUtils.showToast(this, getString(R.string.live_info_tips_code_copyed))
        }
        // 删除直播
        if (isOwnLive) {
            findViewById<Button>(R.id.btnCancelLive).setVisibility(View.VISIBLE)
            findViewById<Button>(R.id.btnCancelLive).observeClick {
                showDeleteConfirmDialog(info.liveUUID)
            }
        } else {
            findViewById<Button>(R.id.btnCancelLive).setVisibility(View.GONE)
        }

        // 复制邀请
        findViewById<Button>(R.id.btnCopyInvite).observeClick {
            ClipboardUtils.copyText(this, info.invitationInformation)
            ToastUtils.showToast(this, getString(R.string.live_schedule_tips_message_copyed))
        }
        // 进入直播
        findViewById<Button>(R.id.btnJoinLive).observeClick {
            // Owners open the anchor route and others the audience route; both receive the UUID
            // and the background image.
            val router = if (isOwnLive) "live/anchor" else "live/audience"
            val intent = BundlePlatform.getBundleContext().getRouterIntent(this, router)
            if (intent != null) {
                intent.putExtra("liveUUID", info.liveUUID)
                intent.putExtra("bgImg", info.backgroundImg)
                startActivity(intent)
            }

        }
    }



    /**
     * 删除确认框
     */
    private fun showDeleteConfirmDialog(liveUUID: String) {
        ConfirmDialogFragment()
                .setMessage(getString(R.string.live_schedule_delete_tips))
                .setLeftBtnText(getString(R.string.live_schedule_delete_cancel))
                .setRightBtnText(getString(R.string.live_schedule_delete_confirm))
                .setRightClickListener(View.OnClickListener {
                    // onSuccess or onFailed dismisses this dialog once the presenter reports back.
                    showProgressDialog()
                    presenter.deleteLive(liveUUID)
                })
                .safeShow(this, "cancel_confirm")
    }

    /**
     * Any success reported here closes the screen.
     */
    override fun onSuccess(result: Boolean) {
        dismissProgressDialog()
        finish()
    }

    override fun onFailed(msg: String) {
        dismissProgressDialog()
        ToastUtils.showToast(this, msg)
    }

    override fun onQueryLiveInfoSuccess(detail: LiveItemInfo) {
        dismissProgressDialog()
        findViewById<ScrollView>(R.id.liveInfoContent)?.setVisibility(View.VISIBLE)
        findViewById<PlaceHolderView>(R.id.liveInfoPlaceHolder)?.setVisibility(View.GONE)
        setModifyAction(detail)
        bindDetail(detail)
        bindActions(detail)
    }

    override fun onQueryLiveInfoFailed(msg: String) {
        dismissProgressDialog()
        // If a passed-in detail is already shown, a failed refresh keeps it visible and only
        // dismisses the progress dialog.
        if (this.detail == null) {
            findViewById<ScrollView>(R.id.liveInfoContent)?.setVisibility(View.GONE)
            findViewById<PlaceHolderView>(R.id.liveInfoPlaceHolder)?.setVisibility(View.VISIBLE)
            findViewById<PlaceHolderView>(R.id.liveInfoPlaceHolder).setTitle(msg)
            findViewById<PlaceHolderView>(R.id.liveInfoPlaceHolder).setInfo(null)
            findViewById<PlaceHolderView>(R.id.liveInfoPlaceHolder).setBodyClickListener(View.OnClickListener {

                // Retry uses the UUID of the detail the presenter holds, or else the one passed to
                // this screen.
                val uuid = presenter.getCurrentLiveInfo()?.liveUUID ?: intent.getStringExtra("liveUUID")
                // A retry needs both a UUID and a signed-in account; otherwise the click does
                // nothing.
                if (uuid != null) {
                    val currentAccount = getCurrentUserAccount()
                    currentAccount?.run {
                        presenter.loadLiveDetail(uuid, this)
                    }
                }
            })
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate.
        presenter.onDestroy()
    }

}
