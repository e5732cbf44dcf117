/*
 * Screen that starts an instant meeting and then joins it. A click on the create button shows a
 * progress dialog and passes the subject text to the presenter. The presenter reports back through
 * the view callbacks: onMeetingCreated asks it to join that meeting, and onMeetingJoined closes
 * the screen. onFailed ends the flow at any step with a toast. The presenter is created lazily and
 * attached in onCreate, before any click can reach it.
 */
package com.alibaba.meeting.schedule

import android.os.Bundle
import android.view.View
import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.meeting.R
import com.alibaba.meeting.calendar.CalendarItem
import com.obravex.skeleton.observeClick
import com.obravex.thanosapiservice.user.IUserService
import com.obravex.uikit.util.StatusBarUtil
import com.obravex.uikit.util.ToastUtils
import com.obravex.uikit.widget.StandardTitleBar
import com.obravex.uiskeleton.baseui.BaseActivity
import kotlinx.android.synthetic.main.activity_meeting_create.*

class MeetingCreateActivity : BaseActivity(), ICreateMeetingView {

	private val createPresenter by lazy {
		InstantMeetingPresenter()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_meeting_create)
		StatusBarUtil.setColor(this, resources.getColor(R.color.status_bar), 0)
		titleBar.setOnActionListener(object : StandardTitleBar.OnActionListener {
			override fun onActionClicked(actionView: View, category: Int) {
				when (category) {
					StandardTitleBar.VIEW_TYPE_BACK, StandardTitleBar.VIEW_TYPE_BACKTEXT -> {
						finish()
					}
				}
			}

		})
		val userApi = BundlePlatform.getBundleContext()
			.getGlobalService(IUserService::class.java)
		// If the user service or its user info is missing, the name falls back to an empty string,
		// so the default subject is still formatted.
		val username = userApi?.userInfo?.nickName ?: ""
		editMeetingSubject.setText(getString(R.string.meeting_subject_default_content, username))
		// Puts the caret one character before the end, or at 0 when the text is empty; for a
		// 15-character subject it lands at 14.
		editMeetingSubject.setSelection(editMeetingSubject.text.length.let { if (it > 0) it - 1 else 0 })
		// Attached before the click handler is set, so every create request has a view to report
		// to.
		createPresenter.attachView(this)
		observeClick(btnCreateMeeting) {
			showProgressDialog(R.string.meeting_tips_creating_meeting)
			createPresenter.createMeeting(editMeetingSubject.text.toString())
		}
	}

	// Creating is only the first step: the progress dialog stays up until joining succeeds or
	// fails.
	override fun onMeetingCreated(detail: CalendarItem) {
		createPresenter.joinMeeting(this, detail)
	}

	override fun onMeetingJoined() {
		dismissProgressDialog()
		finish()
	}

	override fun onFailed(msg: String) {
		dismissProgressDialog()
		ToastUtils.show(this, msg)
	}

}
