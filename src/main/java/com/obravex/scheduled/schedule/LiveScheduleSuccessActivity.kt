/*
 * Shows the confirmation page after a live is scheduled, built from the LiveItemInfo passed in the
 * "detail" extra. onCreate binds the title, time and three buttons to that one object, which every
 * click handler captures. Viewing the detail and starting the live both go through the bundle
 * router. Viewing the detail closes this page, while starting the live leaves it open. Copying the
 * invitation puts the text on the clipboard.
 */
package com.obravex.scheduled.schedule

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.alibaba.footstone.extension.BundlePlatform
import com.obravex.baseutil.Platform
import com.obravex.baseutil.utils.ClipboardUtils
import com.obravex.scheduled.R
import com.obravex.scheduled.home.entity.LiveItemInfo
import com.obravex.scheduled.utils.CalendarFormat
import com.obravex.skeleton.observeClick
import com.obravex.uikit.util.StatusBarUtil
import com.obravex.uikit.util.ToastUtils
import com.obravex.uikit.widget.StandardTitleBar
import com.obravex.uiskeleton.baseui.BaseActivity

/**
 * 预约直播成功页面
 */
class LiveScheduleSuccessActivity: BaseActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_live_schedule_success)

		// The status bar is tinted to match the page before any content check, so it applies even
		// if the page then closes at once.
		val color = resources.getColor(R.color.status_bar)
		StatusBarUtil.setColor(this, color, 0)

		// as? yields null both when the extra is absent and when it holds another type. Either way
		// the page closes before any view is bound, so the click handlers below can use detail as
		// non-null.
		val detail = intent.getSerializableExtra("detail") as? LiveItemInfo
		if (detail == null) {
			finish()
			return
		}

		val titleBar = findViewById<StandardTitleBar>(R.id.titleBar)
		titleBar.setOnActionListener(object : StandardTitleBar.OnActionListener {
			override fun onActionClicked(titleBar: View, action: Int) {
				when (action) {
					// The back and back-text actions close the page. Every other action is ignored.
					StandardTitleBar.VIEW_TYPE_BACK, StandardTitleBar.VIEW_TYPE_BACKTEXT -> finish()
					else -> Unit
				}
			}
		})

		val txtLiveSubject = findViewById<TextView>(R.id.txtLiveSubject)
		// A missing live name shows as blank text rather than "null".
		txtLiveSubject.text = detail.liveName ?: ""

		val txtLiveTime = findViewById<TextView>(R.id.txtLiveTime)
		// bookTime is passed straight to the shared formatter, so the same date-time pattern is
		// used here as elsewhere in the module.
		txtLiveTime.text = CalendarFormat.formatDateTime(detail.bookTime)

		val btnViewDetail = findViewById<Button>(R.id.btnViewDetail)
		btnViewDetail.observeClick {
			// If the router has no intent for "live/detail", the click does nothing and this page
			// stays open.
			val router = BundlePlatform.getBundleContext().getRouterIntent(
				this@LiveScheduleSuccessActivity, "live/detail") ?: return@observeClick
			router.putExtra("liveUUID", detail.liveUUID)
			router.putExtra("detail", detail)
			startActivity(router)
			// Finishing after the start removes this success page from the back stack, so backing
			// out of the detail page skips it.
			finish()
		}

		val btnCopyInvite = findViewById<Button>(R.id.btnCopyInvite)
		btnCopyInvite.observeClick {
			// The toast and clipboard use the platform-wide context rather than this activity.
			val app = Platform.getContext()
			ClipboardUtils.copyText(app, detail.invitationInformation)
			ToastUtils.showShort(app, R.string.live_schedule_tips_message_copyed)
		}

		val btnStartLive = findViewById<Button>(R.id.btnStartLive)
		btnStartLive.observeClick {
			val anchorIntent = BundlePlatform.getBundleContext().getRouterIntent(
				this@LiveScheduleSuccessActivity, "live/anchor")
			// With no route for "live/anchor", the click is silently ignored.
			anchorIntent?.let {
				it.putExtra("liveUUID", detail.liveUUID)
				it.putExtra("bgImg", detail.backgroundImg)
				startActivity(it)
			}
		}
	}
}
