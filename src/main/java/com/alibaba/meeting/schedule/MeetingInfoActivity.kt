/*
 * Shows a scheduled meeting that arrives as a serialized "detail" extra, and offers copy, edit,
 * cancel and join actions on it. Edit and join route to other screens and close this one. Cancel
 * first asks for confirmation, then hands off to the presenter. The presenter answers through
 * onSuccess or onFailed. It is attached only after the detail is known to be present, and it is
 * released in onDestroy.
 */
package com.alibaba.meeting.schedule

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.meeting.R
import com.alibaba.meeting.calendar.CalendarItem
import com.alibaba.meeting.list.core.CalendarFormat
import com.obravex.baseutil.utils.ClipboardUtils
import com.obravex.common.track.Tracker
import com.obravex.skeleton.observeClick
import com.obravex.uikit.util.StatusBarUtil
import com.obravex.uikit.util.ToastUtils
import com.obravex.uikit.widget.StandardTitleBar
import com.obravex.uikit.widget.fragmentdialog.ConfirmDialogFragment
import com.obravex.uiskeleton.baseui.BaseActivity
import kotlinx.android.synthetic.main.activity_meeting_info.*

class MeetingInfoActivity : BaseActivity(), IMeetingActionView {
	private val meetingPresenter = MeetingActionPresenter()
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_meeting_info)
		StatusBarUtil.setColor(this, resources.getColor(R.color.status_bar), 0)

		// The safe cast turns a missing extra or one of another type into null, and the screen
		// then closes at once.
		val detail: CalendarItem? = this.intent.getSerializableExtra("detail") as? CalendarItem
		val calendarId = this.intent.getLongExtra("calendarId", -1)
		if (detail == null) {
			finish()
			return
		}
		meetingPresenter.attachView(this)
		titleBar.setNextActionText(getString(R.string.meeting_info_action_modify))
		titleBar.setOnActionListener(object : StandardTitleBar.OnActionListener {
			override fun onActionClicked(actionView: View, category: Int) {
				when (category) {
					StandardTitleBar.VIEW_TYPE_BACK, StandardTitleBar.VIEW_TYPE_BACKTEXT -> {
						finish()
					}
					StandardTitleBar.VIEW_TYPE_NEXT -> {
						Tracker.trackPageEvent(pageName, "meetingDetail_edit")
						val intent = BundlePlatform.getBundleContext()
							.getRouterIntent(this@MeetingInfoActivity, "meeting/schedule")
						intent?.let {
							// The edit screen gets the same detail object; this screen finishes
							// only when the route resolves to an intent.
							intent.putExtra("detail", detail)
							startActivity(it)
							finish()
						}
					}
				}
			}
		})
		txtMeetingSubject.text = detail.subject ?: ""
		txtMeetingTime.text = CalendarFormat.formatDetailTime(detail.beginDate, detail.endDate)
		txtMeetingCode.text = detail.meetingInfo?.meetingCode ?: ""
		titlePassword.setText(R.string.meeting_title_meeting_password)
		// The password row is shown only for a non-empty password, but its copy handler below is
		// registered either way.
		if (!TextUtils.isEmpty(detail.password)) {
			txtPassword.text = detail.password
			passwordGroup.visibility = View.VISIBLE
		} else {
			passwordGroup.visibility = View.GONE
		}
		// The copy-link click handler is registered only when a share link exists, so a hidden row
		// has no handler.
		if(TextUtils.isEmpty(detail.shareLink)) {
			layoutCopyLink.visibility = View.GONE
		} else {
			layoutCopyLink.visibility = View.VISIBLE
			observeClick(txtActionMeetingLink) {
				ClipboardUtils.copyText(this, detail.shareLink)
				ToastUtils.show(this, getString(R.string.meeting_schedule_tips_link_copyed))
				Tracker.trackPageEvent(pageName, "meetingDetail_copyLink")
			}
		}
		observeClick(txtActionPassword) {
			ClipboardUtils.copyText(this, detail.password)
			ToastUtils.show(this, getString(R.string.meeting_schedule_tips_password_copyed))
			Tracker.trackPageEvent(pageName, "meetingDetail_copyPassWd")
		}
		observeClick(txtActionMeetingCode) {
			ClipboardUtils.copyText(this, detail.meetingInfo?.meetingCode)
			ToastUtils.show(this, getString(R.string.meeting_schedule_tips_code_copyed))
			Tracker.trackPageEvent(pageName, "meetingDetail_copyId")
		}
		// The presenter decides from the detail alone whether cancelling is offered; otherwise the
		// button stays hidden and has no handler.
		if (meetingPresenter.canDeleteMeeting(detail)) {
			btnCancelMeeting.visibility = View.VISIBLE
			observeClick(btnCancelMeeting) {
				confirmCancelMeeting(detail.calendarId, detail.beginDate)
				Tracker.trackPageEvent(pageName, "meetingDetail_cancelMeeting")
			}
		} else {
			btnCancelMeeting.visibility = View.GONE
		}
		observeClick(btnCopyInvite) {
			ClipboardUtils.copyText(this, detail.shareMessageDefault)
			ToastUtils.show(this, getString(R.string.meeting_schedule_tips_message_copyed))
			Tracker.trackPageEvent(pageName, "meetingDetail_copyInvitation")
		}
		observeClick(btnJoinMeeting) {
			BundlePlatform.getBundleContext()
				.router(this, "meeting/join?code=${Uri.encode(detail.meetingInfo?.meetingCode ?: "")}&password=${Uri.encode(detail.password ?: "")}")
			Tracker.trackPageEvent(pageName, "meetingDetail_join")
			finish()
		}
	}

	private fun confirmCancelMeeting(calendarId: Long, beginDate: Long) {
		ConfirmDialogFragment()
			.setMessage(getString(R.string.conference_delete_tips))
			.setLeftBtnText(getString(R.string.conference_delete_cancel))
			.setRightBtnText(getString(R.string.conference_delete_confirm))
			.setRightClickListener(View.OnClickListener {
				// Cancelling happens only from the right-hand confirm button; the left button just
				// closes the dialog.
				meetingPresenter.cancelMeeting(calendarId, beginDate)
			})
			.safeShow(this, "cancel_confirm")
	}

	// Any successful action closes the screen, whichever action it was.
	override fun onSuccess(action: MeetingAction) {
		dismissProgressDialog()
		finish()
	}

	// On failure the screen stays open, so the user can try again.
	override fun onFailed(action: MeetingAction, msg: String) {
		dismissProgressDialog()
		ToastUtils.show(this, msg)
	}

	override fun onDestroy() {
		super.onDestroy()
		// Releases the presenter after the base teardown so it holds no reference to this finished
		// screen.
		meetingPresenter.onDestroy()
	}
}
