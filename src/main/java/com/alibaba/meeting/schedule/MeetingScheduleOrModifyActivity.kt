/*
 * Runs the screen for scheduling a new meeting or changing an existing one; which mode it is in
 * depends on whether a CalendarItem arrives under the "detail" extra. onCreate builds the
 * presenter from that item, fills the subject, password and time rows from it, and wires
 * listeners. Those listeners push each user choice back into the presenter and then redraw the
 * time rows through updateScheduleDetail. Start and end times are picked in action sheets that are
 * built on first use, and the time zone comes back from a separate screen through
 * onActivityResult. Confirming hands the subject and password to presenter.execute, and its
 * outcome returns through onSuccess or onFailed.
 */
package com.alibaba.meeting.schedule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.alibaba.meeting.R
import com.alibaba.meeting.calendar.CalendarItem
import com.alibaba.meeting.utils.containsEmoji
import com.obravex.baseutil.utils.KeyboardUtils
import com.obravex.common.track.Tracker
import com.obravex.scheduled.utils.ConferenceDataTimeAdapter
import com.obravex.skeleton.setThrottleClickListener
import com.obravex.uikit.component.actionsheet.ActionSheetSelector
import com.obravex.uikit.util.StatusBarUtil
import com.obravex.uikit.util.ToastUtils
import com.obravex.uikit.util.UIHelper
import com.obravex.uikit.widget.StandardTitleBar
import com.obravex.uiskeleton.baseui.BaseActivity
import kotlinx.android.synthetic.main.activity_meeting_schedule.*
import java.util.Calendar
import java.util.TimeZone

/**
 * Acts as the view for ScheduleOrModifyMeetingPresenter, which is attached in onCreate and reports
 * results through the two IScheduleMeetingView callbacks at the end of the class.
 */
class MeetingScheduleOrModifyActivity : BaseActivity() , IScheduleMeetingView{

    /**
     * Each selector is built on first use and kept for reuse, while its adapter is replaced every
     * time the sheet opens.
     */
    private var startTimeSelector: ActionSheetSelector? = null
    private var endTimeSelector: ActionSheetSelector? = null
    private var startTimeAdapter: ConferenceDataTimeAdapter? = null
    private var endTimeAdapter: ConferenceDataTimeAdapter? = null

    /**
     * Holds the schedule state that the time rows read: the start and end calendars, the time zone
     * and the password switch.
     */
    private var schedulePresenter: ScheduleOrModifyMeetingPresenter? = null

    companion object {
        const val TAG = "MeetingSchedulePage"
        /**
         * Passed to every time adapter as its interval argument.
         */
        private const val MIN_SELECT_TIME_INTERVAL = 15
        /**
         * Sets the selectable window in the pickers: from the current moment to 365 days later.
         */
        private const val SPAN_DEFAULT_DATE: Int = 365
        private const val REQUEST_TIMEZONE = 111
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meeting_schedule)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        StatusBarUtil.setColor(this, resources.getColor(R.color.status_bar), 0)
        titleBar.setOnActionListener(object : StandardTitleBar.OnActionListener {
            override fun onActionClicked(titleBar: View?, action: Int) {
                if (action == StandardTitleBar.VIEW_TYPE_BACK || action == StandardTitleBar.VIEW_TYPE_BACKTEXT) {
                    finish()
                }
            }
        })
        // Runs once the queue is idle, when the views have been measured; returning false removes
        // the handler after one run. For example, a root height of 1920, a title bar of 144 and a
        // bottom bar of 200 give the edit area a minimum height of 1576.
        Looper.myQueue().addIdleHandler(MessageQueue.IdleHandler {
            val heightLimit = rootView.measuredHeight - titleBar.measuredHeight - bottomBar.measuredHeight
            layoutMeetingEdit.minimumHeight = heightLimit
            false
        })
        // A non-null item means modify mode, so both the title and the confirm button text change.
        val detail = intent.getSerializableExtra("detail") as? CalendarItem
        if (detail != null) {
            titleBar.setTitle(R.string.meeting_modify_title)
            btnSchedule.setText(R.string.meeting_modify_action_confirm)
        } else {
            titleBar.setTitle(R.string.meeting_schedule_title)
            btnSchedule.setText(R.string.meeting_schedule_action_confirm)
        }
        // The presenter is created only when absent, so it keeps the item it was first built with.
        if (schedulePresenter == null) {
            schedulePresenter = ScheduleOrModifyMeetingPresenter(detail)
        }
        val presenter = schedulePresenter!!
        // The calendar is initialised before the view attaches and before the getters below read
        // subject, password and times.
        presenter.initScheduleCalendar()
        presenter.attachView(this)
        // 会议主题
        layoutSubject.findViewById<TextView>(R.id.itemTitle).setText(R.string.meeting_title_subject)
        // Line breaks are stripped and the subject is capped at 100 characters.
        layoutSubject.findViewById<EditText>(R.id.itemEdit).filters = arrayOf(LinebreakInputFilter(),
                InputFilter.LengthFilter(100))
        layoutSubject.findViewById<EditText>(R.id.itemEdit).setText(presenter.getSubjectInfo(this))
        layoutSubject.findViewById<EditText>(R.id.itemEdit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The button is enabled only while the subject is non-empty; the prefilled text
                // set above lands before this watcher is attached.
                btnSchedule.isEnabled = !TextUtils.isEmpty(s)
            }

        })

        // 会议密码
        configPassword.setTitle(R.string.meeting_title_config_password)
        layoutEditPassword.findViewById<TextView>(R.id.itemTitle).setText(R.string.meeting_title_meeting_password)
        // The number keyboard is backed by the filters below, which keep at most 10 characters and
        // only digits, so pasted text is cleaned too.
        layoutEditPassword.findViewById<EditText>(R.id.itemEdit).inputType = InputType.TYPE_CLASS_NUMBER
        layoutEditPassword.findViewById<EditText>(R.id.itemEdit).setHint(R.string.meeting_input_hint_password)
        layoutEditPassword.findViewById<EditText>(R.id.itemEdit).filters = arrayOf(InputFilter.LengthFilter(10),
                DigitsInputFilter())
        layoutEditPassword.findViewById<EditText>(R.id.itemEdit).setPadding(UIHelper.dp2px(this, 16), 0, 0, 0)
        val passwordEnable = presenter.isPasswordEnable()
        configPassword.setConfigChecked(passwordEnable)
        // INVISIBLE keeps the row's space, so toggling the switch does not shift the layout below
        // it.
        if (passwordEnable) {
            layoutEditPassword.visibility = View.VISIBLE
        } else {
            layoutEditPassword.visibility = View.INVISIBLE
        }
        val meetingPassword = presenter.getMeetingPassword()
        // An empty password shows the input hint as an error straight away.
        if (TextUtils.isEmpty(meetingPassword)) {
            layoutEditPassword.showError(R.string.meeting_input_hint_password)
        } else {
            layoutEditPassword.findViewById<EditText>(R.id.itemEdit).setText(meetingPassword)
        }
        layoutEditPassword.findViewById<EditText>(R.id.itemEdit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit is checked with the presenter's rule; the view scrolls down 32dp only
                // when showError returns true.
                if (!schedulePresenter!!.isMeetingPasswordValidate(s.toString())) {
                    if (layoutEditPassword.showError(R.string.meeting_input_hint_password)) {
                        scrollView.scrollBy(0, UIHelper.dp2px(this@MeetingScheduleOrModifyActivity, 32))
                    }
                } else {
                    layoutEditPassword.hideError()
                }
            }

        })
        configPassword.setCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // The presenter learns the new state first; turning the switch off also hides the
                // keyboard and logs a tracking event.
                schedulePresenter?.enablePassword(isChecked)
                if (isChecked) {
                    layoutEditPassword.visibility = View.VISIBLE
                } else {
                    layoutEditPassword.visibility = View.INVISIBLE
                    KeyboardUtils.hideSoftInput(this@MeetingScheduleOrModifyActivity, configPassword)
                    Tracker.trackPageEvent(pageName, "reserveMeeting_cancelPassword")
                }
            }

        })

        // 设置默认日程安排
        updateScheduleDetail()
        // The presenter's calendar is cloned, so the picker works on a copy and the presenter
        // changes only when a selection is confirmed.
        layoutStartTime.findViewById<View>(R.id.itemClickArea).setThrottleClickListener(action = {
            val startCalendar: Calendar = schedulePresenter?.startCalendar?.clone() as Calendar
            pickStartTimeAndDate(this, startCalendar, getString(R.string.conference_create_select_start_time_title))
        })
        layoutEndTime.findViewById<View>(R.id.itemClickArea).setThrottleClickListener(action = {
            val endCalendar: Calendar = schedulePresenter?.endCalendar?.clone() as Calendar
            pickStopTimeAndDate(this, endCalendar, getString(R.string.conference_create_select_end_time_title))
        })
        // Passes the current zone so the next screen can mark it; the reply arrives in
        // onActivityResult under REQUEST_TIMEZONE.
        layoutTimeZone.findViewById<View>(R.id.itemClickArea).setThrottleClickListener(action = {
            val intent = Intent(this, TimeZoneSelectActivity::class.java)
            intent.putExtra("selectZone", schedulePresenter?.timeZone)
            startActivityForResult(intent, REQUEST_TIMEZONE)
        })
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })
        // The checks run in order: emoji in the subject, then the password (only when the switch
        // is on), then a non-empty subject. The button stays disabled and the progress dialog
        // shown until onSuccess or onFailed.
        btnSchedule.setThrottleClickListener(action = {
            val subject = layoutSubject.findViewById<EditText>(R.id.itemEdit).text.toString()
            if (containsEmoji(subject)) {
                ToastUtils.showToastRes(this, R.string.meeting_join_user_not_support_emoji)
                return@setThrottleClickListener
            }
            val password = layoutEditPassword.findViewById<EditText>(R.id.itemEdit).text.toString()
            val needPassword = configPassword.configChecked()
            if (needPassword) {
                if (schedulePresenter?.isMeetingPasswordValidate(password) != true) {
                    ToastUtils.showToastRes(this, R.string.meeting_input_hint_password)
                    return@setThrottleClickListener
                }
            }
            if (!TextUtils.isEmpty(subject)) {
                showProgressDialog()
                btnSchedule.isEnabled = false
                schedulePresenter?.execute(subject, needPassword, password)
            } else {
                ToastUtils.showToastText(this, getString(R.string.meeting_schedule_tips_need_subject))
            }
        })
        // 光标置于主题末尾
        layoutSubject.findViewById<EditText>(R.id.itemEdit).setSelection(layoutSubject.findViewById<EditText>(R.id.itemEdit).text.length)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on this request with RESULT_OK; a missing or non-TimeZone extra is ignored.
        if (requestCode == REQUEST_TIMEZONE && resultCode == Activity.RESULT_OK) {
            val timeZone = data?.getSerializableExtra("selectZone") as? TimeZone
            if (timeZone != null) {
                schedulePresenter?.updateTimeZone(timeZone)
                updateScheduleDetail()
            }
        }
    }

    /**
     * Rewrites the titles and values of all three rows from the presenter, so it is safe to call
     * again after any change to times or zone.
     */
    private fun updateScheduleDetail() {
        layoutStartTime.findViewById<TextView>(R.id.itemTitle).setText(R.string.meeting_title_start_time)
        layoutStartTime.findViewById<TextView>(R.id.itemContent).text = schedulePresenter?.getDefaultStartTime()

        layoutEndTime.findViewById<TextView>(R.id.itemTitle).setText(R.string.meeting_title_end_time)
        layoutEndTime.findViewById<TextView>(R.id.itemContent).text = schedulePresenter?.getDefaultEndTime()

        layoutTimeZone.findViewById<TextView>(R.id.itemTitle).setText(R.string.meeting_title_time_zone)
        val timezoneData = schedulePresenter?.getTimeZone()
        if (timezoneData != null) {
            // TimeZoneHelper is told about the zone id before its display name is read; with no
            // zone, getDisplayName receives null.
            TimeZoneHelper.onTimeZoneSelected(timezoneData.id)
            val timezoneName = TimeZoneHelper.getDisplayName(timezoneData.id)
            layoutTimeZone.findViewById<TextView>(R.id.itemContent).text = timezoneName
        } else {
            layoutTimeZone.findViewById<TextView>(R.id.itemContent).text = TimeZoneHelper.getDisplayName(null)
        }
    }

    /**
     * The listener reads startTimeAdapter when a selection is made, so it always uses the adapter
     * from the latest opening rather than the first.
     */
    private fun pickStartTimeAndDate(activity: Activity, selectCalendar: Calendar, title: String) {
        var selector = startTimeSelector
        if (selector == null) {
            selector = ActionSheetSelector()
            startTimeSelector = selector
            selector.setWeights(4, 2, 2)
            selector.show(activity)
            selector.setItemStyle(R.layout.view_actionsheet_item, R.id.textView)
            selector.setSelectListener(object : ActionSheetSelector.OnSelectListener {
                override fun onSelect(index: IntArray) {
                    val adapter = startTimeAdapter
                    if (adapter != null) {
                        schedulePresenter?.updateStartTime(adapter.selectedCalendar)
                        updateScheduleDetail()
                    }
                }

                override fun onCancel() {

                }

            })
        }
        // The bounds are rebuilt on each opening, so the earliest choice tracks the current time
        // and the latest is 365 days after it.
        val nowCalendar = Calendar.getInstance()
        val maxCalendar = nowCalendar.clone() as Calendar
        maxCalendar.add(Calendar.DAY_OF_YEAR, SPAN_DEFAULT_DATE)
        val adapter = ConferenceDataTimeAdapter(
                this,
                nowCalendar,
                maxCalendar,
                selectCalendar,
                MIN_SELECT_TIME_INTERVAL, false
        )
        startTimeAdapter = adapter
        pickTimeAndDate(selector, adapter, title)
    }

    /**
     * Mirrors pickStartTimeAndDate, but uses its own selector and adapter fields and writes the
     * choice to the end time.
     */
    private fun pickStopTimeAndDate(activity: Activity, selectCalendar: Calendar, title: String) {
        var selector = endTimeSelector
        if (selector == null) {
            selector = ActionSheetSelector()
            endTimeSelector = selector
            selector.setWeights(4, 2, 2)
            selector.show(activity)
            selector.setItemStyle(R.layout.view_actionsheet_item, R.id.textView)
            selector.setSelectListener(object : ActionSheetSelector.OnSelectListener {
                override fun onSelect(index: IntArray) {
                    val adapter = endTimeAdapter
                    if (adapter != null) {
                        schedulePresenter?.updateEndTime(adapter.selectedCalendar)
                        updateScheduleDetail()
                    }
                }

                override fun onCancel() {

                }
            })
        }
        val nowCalendar = Calendar.getInstance()
        val maxCalendar = nowCalendar.clone() as Calendar
        maxCalendar.add(Calendar.DAY_OF_YEAR, SPAN_DEFAULT_DATE)
        val adapter = ConferenceDataTimeAdapter(
                this,
                nowCalendar,
                maxCalendar,
                selectCalendar,
                MIN_SELECT_TIME_INTERVAL, false
        )
        endTimeAdapter = adapter
        pickTimeAndDate(selector, adapter, title)
    }

    /**
     * Shared by both pickers: hides the keyboard (layoutEndTime supplies the window token in both
     * cases), then sets the title and adapter and refreshes before animating the sheet in.
     */
    private fun pickTimeAndDate(selector: ActionSheetSelector, adapter: ConferenceDataTimeAdapter, itemTitle: String) {
        KeyboardUtils.hideSoftInput(this, layoutEndTime)
        selector.setTitle(itemTitle)
        selector.setSelectorAdapter(adapter)
        selector.refresh()
        selector.animateIn()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter release what it holds once the activity is torn down.
        schedulePresenter?.onDestroy()
    }

    /**
     * Re-enables the button and closes the dialog that was opened on confirm. Modify mode opens
     * the meeting info screen and a new meeting opens the success screen; both receive the
     * returned item, and this screen then finishes.
     */
    override fun onSuccess(detail: CalendarItem) {
        btnSchedule.isEnabled = true
        dismissProgressDialog()
        if (schedulePresenter!= null && schedulePresenter!!.isModifyMode()) {
            val intent = Intent(this, MeetingInfoActivity::class.java)
            intent.putExtra("detail", detail)
            startActivity(intent)
        } else {
            val intent = Intent(this, MeetingScheduleSuccessActivity::class.java)
            intent.putExtra("detail", detail)
            startActivity(intent)
        }
        finish()
    }

    /**
     * Restores the button and dialog state so the user can retry, and shows the presenter's
     * message.
     */
    override fun onFailed(msg: String) {
        btnSchedule.isEnabled = true
        dismissProgressDialog()
        ToastUtils.showToastText(this, msg)
    }

    /**
     * If the inserted text contains any newline, returns it with all newlines removed: "ab\ncd"
     * becomes "abcd". Returning null accepts the input unchanged.
     */
    class LinebreakInputFilter : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            return if (source?.toString()?.contains("\n") == true) {
                source.toString().replace("\n", "")
            } else {
                null
            }
        }

    }

    /**
     * Keeps only the ASCII digits 0 to 9 from the inserted text: "12a3" becomes "123", and text
     * with no digits becomes empty, which rejects it. A null source returns null, which accepts it
     * unchanged.
     */
    class DigitsInputFilter : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            return if (source == null) {
                null
            } else {
                buildString {
                    for (digit in source) {
                        if (digit in '0'..'9')
                            append(digit)
                    }
                }
            }

        }

    }
}
