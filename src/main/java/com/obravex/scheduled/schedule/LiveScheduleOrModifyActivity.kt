/*
 * Runs the screen that schedules a new live session or edits an existing one passed in as the
 * "detail" extra. onCreate creates the presenter first, because every setup method reads its
 * subject, start time and password state. Form input goes back into the presenter: the start time
 * from the picker and the password switch. The schedule button then builds a ScheduledLiveItem for
 * submitLive. The presenter answers through onSuccess or onFailed, which clear the busy state and
 * either open the next screen or show the error.
 */
package com.obravex.scheduled.schedule

import android.app.Activity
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

import com.alibaba.footstone.extension.BundlePlatform
import com.obravex.baseutil.utils.KeyboardUtils
import com.obravex.scheduled.R
import com.obravex.scheduled.home.entity.LiveItemInfo
import com.obravex.scheduled.schedule.entity.ScheduledLiveItem
import com.obravex.scheduled.schedule.presenter.IScheduleLiveView
import com.obravex.scheduled.schedule.presenter.LiveScheduleOrModifyPresenter
import com.obravex.scheduled.utils.ConferenceDataTimeAdapter
import com.obravex.scheduled.utils.containsEmoji
import com.obravex.scheduled.utils.getCurrentUserAccount
import com.obravex.skeleton.observeClick
import com.obravex.uikit.component.actionsheet.ActionSheetSelector
import com.obravex.uikit.util.StatusBarUtil
import com.obravex.uikit.util.ToastUtils
import com.obravex.uikit.util.UIHelper
import com.obravex.uikit.widget.StandardTitleBar
import com.obravex.uiskeleton.baseui.BaseActivity

import kotlinx.android.synthetic.main.activity_live_schedule.*
import kotlinx.android.synthetic.main.activity_live_schedule.view.*

import java.util.Calendar

class LiveScheduleOrModifyActivity : BaseActivity(), IScheduleLiveView {

    /**
     * Created once in initPresenter; setupPassword returns early and the other callers use safe
     * calls if it is null.
     */
    private var presenter: LiveScheduleOrModifyPresenter? = null

    private var configSelector: ActionSheetSelector? = null

    /**
     * Replaced on every showTimePicker call; the select listener reads selectedCalendar from
     * whichever adapter is current.
     */
    private var timeAdapter: ConferenceDataTimeAdapter? = null

    companion object {
        /**
         * Enforced through InputFilter.LengthFilter on the subject field.
         */
        private const val MAX_TEXT_LENGTH_SUBJECT = 100

        /**
         * Caps the introduction length and also sets the limit shown by its word counter.
         */
        private const val MAX_TEXT_LENGTH_INTRODUCTION = 50
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_schedule)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val toolbarColor = resources.getColor(R.color.status_bar)
        StatusBarUtil.setColor(this, toolbarColor, 0)

        // A null result (missing or other type) puts the screen in schedule mode; a LiveItemInfo
        // puts it in modify mode.
        val info = intent.getSerializableExtra("detail") as? LiveItemInfo
        // Must run before the setup calls below, since they read subject, start time and password
        // from the presenter.
        initPresenter(info)

        setupTitleBar(info)
        setupSubjectInput(info)
        bindStartTime()
        setupIntroduction(info)
        setupPassword()
        setupButtons()

        // Puts the cursor after any prefilled subject text.
        layoutSubject.itemEdit.apply {
            setSelection(this.text.length)
        }
    }

    private fun setupTitleBar(info: LiveItemInfo?) {
        titleBar.setOnActionListener(object : StandardTitleBar.OnActionListener {
            override fun onActionClicked(action: View?, i: Int) {
                if (i == StandardTitleBar.VIEW_TYPE_BACK || i == StandardTitleBar.VIEW_TYPE_BACKTEXT) {
                    finish()
                }
            }
        })

        // Runs when the main queue is idle after the first layout, so measured heights are
        // available; returning false removes the handler after one run. Example: root 1920, title
        // bar 150, bottom bar 200 gives a minimum height of 1570 px.
        Looper.myQueue().addIdleHandler(
                MessageQueue.IdleHandler {
                    val minHeight = (rootView.measuredHeight
                            - titleBar.measuredHeight
                            - bottomBar.measuredHeight)
                    layoutLiveEdit.minimumHeight = minHeight
                    false
                }
        )

        // setText returns Unit, which is non-null, so the elvis branch runs only when info is
        // null.
        info?.run {
            titleBar.setTitle(R.string.live_info_modify_title)
            btnSchedule.setText(R.string.live_info_modify_save)
        } ?: run {
            titleBar.setTitle(R.string.live_schedule_title)
            btnSchedule.setText(R.string.live_schedule_action_confirm)
        }
    }

    private fun initPresenter(info: LiveItemInfo?) {
        // Keeps an existing presenter; the start time is reset before the view is attached.
        presenter = presenter ?: LiveScheduleOrModifyPresenter(info)
        presenter?.run {
            resetStartTime()
            attachView(this@LiveScheduleOrModifyActivity)
        }
    }

    private fun setupSubjectInput(info: LiveItemInfo?) {
        layoutSubject.itemTitle.setText(R.string.live_schedule_title_subject)
        // Strips line breaks and caps the subject at 100 characters.
        layoutSubject.itemEdit.filters = arrayOf(LinebreakInputFilter(), InputFilter.LengthFilter(MAX_TEXT_LENGTH_SUBJECT))
        // A null or empty liveName falls back to the presenter's default subject.
        if (TextUtils.isEmpty(info?.liveName)) {
            layoutSubject.itemEdit.setText(presenter?.getSubject(this))
        } else {
            layoutSubject.itemEdit.setText(info?.liveName)
        }
        // Added after setText, so the prefilled text does not trigger this watcher.
        layoutSubject.itemEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The schedule button is enabled only while the subject has text.
                btnSchedule.isEnabled = !TextUtils.isEmpty(s)
            }
        })
    }

    private fun setupIntroduction(info: LiveItemInfo?) {
        layoutIntroduction.itemEdit.maxLines = 3
        layoutIntroduction.itemTitle.setText(R.string.live_schedule_title_introduction)
        layoutIntroduction.itemEdit.filters = arrayOf(LinebreakInputFilter(), InputFilter.LengthFilter(MAX_TEXT_LENGTH_INTRODUCTION))
        layoutIntroduction.itemEdit.hint = getString(R.string.live_schedule_introduction_hint_input)
        // A null description leaves the field showing the hint.
        info?.liveDesc?.run {
            layoutIntroduction.itemEdit.setText(this)
        }
        layoutIntroduction.showWordCount(true, MAX_TEXT_LENGTH_INTRODUCTION)

        layoutIntroduction.itemEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Refreshes the counter on every change, against the same limit as the length
                // filter.
                layoutIntroduction.setWordCount(MAX_TEXT_LENGTH_INTRODUCTION)
            }
        })
    }

    private fun setupPassword() {
        // The local copy is non-null, so the listeners below capture it without null checks.
        val presenter = presenter ?: return

        configPassword.setTitle(R.string.live_schedule_title_config_password)
        layoutEditPassword.itemTitle.setText(R.string.live_schedule_title_live_password)
        layoutEditPassword.itemEdit.inputType = InputType.TYPE_CLASS_NUMBER
        layoutEditPassword.itemEdit.setHint(R.string.live_input_hint_password)
        // Length is capped at 10 and every non-digit is dropped; pasting "12a3" leaves "123".
        layoutEditPassword.itemEdit.filters = arrayOf(InputFilter.LengthFilter(10), DigitsInputFilter())
        layoutEditPassword.itemEdit.setPadding(UIHelper.dip2px(this, 16), 0, 0, 0)
        // The switch and the field's visibility start from the presenter's stored state.
        presenter.isPasswordEnabled().run {
            configPassword.setConfigChecked(this)
            if (this) {
                layoutEditPassword.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the row's space, so the layout does not shift when toggled.
                layoutEditPassword.visibility = View.INVISIBLE
            }
        }
        presenter.getPassword()?.apply {
            if (!TextUtils.isEmpty(this)) layoutEditPassword.itemEdit.setText(this)
        }

        layoutEditPassword.itemEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Validates on every keystroke. The view scrolls down by 32 dp only when showError
                // returns true.
                if (!presenter.isValidPassword(s.toString())) {
                    if (layoutEditPassword.showError(R.string.live_input_hint_password)) {
                        scrollView.scrollBy(0, UIHelper.dip2px(this@LiveScheduleOrModifyActivity, 32))
                    }
                } else {
                    layoutEditPassword.hideError()
                }
            }
        })

        // Stores the switch state on the presenter; hiding the field keeps its text, and also
        // closes the keyboard.
        configPassword.setCheckedChangeListener(CompoundButton.OnCheckedChangeListener { _, isChecked ->
            presenter?.setPasswordEnabled(isChecked)
            if (isChecked) {
                layoutEditPassword.visibility = View.VISIBLE
            } else {
                layoutEditPassword.visibility = View.INVISIBLE

                // hide keyboard
                KeyboardUtils.hideSoftInput(this@LiveScheduleOrModifyActivity, configPassword)
            }
        })
    }

    private fun bindStartTime() {
        layoutStartTime.itemTitle.setText(R.string.live_schedule_title_start_time)
        layoutStartTime.itemContent.text = presenter?.formatStartTime()
    }

    private fun setupButtons() {
        // The presenter's calendar is cloned, so scrolling the picker does not change it until a
        // selection is confirmed.
        layoutStartTime.itemClickArea.observeClick {
            showTimePicker(
                    this,
                    presenter?.getStartCalendar()?.clone() as Calendar,
                    getString(R.string.live_schedule_create_start_time)
            )
        }

        btnCancel.setOnClickListener {
            finish()
        }

        // Checks run in order: emoji in subject, emoji in introduction, password (only when the
        // switch is on), then empty subject. The first failure shows a toast and stops.
        btnSchedule.observeClick {
            val subject: String = layoutSubject.itemEdit.text.toString()
            if (containsEmoji(subject)) {
                ToastUtils.showWarning(this, R.string.live_schedule_user_not_support_emoji)
                return@observeClick
            }

            val introduction: String = layoutIntroduction.itemEdit.text.toString()
            if (containsEmoji(introduction)) {
                ToastUtils.showWarning(this, R.string.live_schedule_introduction_not_support_emoji)
                return@observeClick
            }

            val password: String = layoutEditPassword.itemEdit.text.toString()
            val isUsePsw = configPassword.configChecked()
            // With the switch on, a missing presenter is treated the same as an invalid password.
            if (isUsePsw && (presenter == null || !presenter!!.isValidPassword(password))) {
                ToastUtils.showWarning(this, R.string.live_input_hint_password)
                return@observeClick
            }

            if (!TextUtils.isEmpty(subject)) {
                showProgressDialog()
                // Disabled until onSuccess or onFailed enables it again, which blocks repeated
                // submissions.
                btnSchedule.isEnabled = false
                presenter?.apply {
                    val userId = getCurrentUserAccount()
                    // The start time is not passed here; the presenter already holds it from the
                    // picker.
                    val scheduledItem = ScheduledLiveItem.create(
                            userId,
                            LiveScheduledType.bookType,
                            subject,
                            introduction,
                            isUsePsw,
                            password
                    )
                    submitLive(scheduledItem)
                }
            } else {
                ToastUtils.showError(this, getString(R.string.live_schedule_tips_need_subject))
            }
        }
    }

    private fun showTimePicker(activity: Activity, defaultCalendar: Calendar, title: String) {
        // A new selector is built, shown and wired up only when configSelector is null.
        val timeSelector = configSelector ?: ActionSheetSelector().apply {
            setWeights(4, 2, 2)
            show(activity)
            setItemStyle(R.layout.view_live_scheduled_actionsheet_item, R.id.textView)
            setSelectListener(object : ActionSheetSelector.OnSelectListener {
                override fun onCancel() {}

                override fun onSelect(index: IntArray) {
                    // Copies the adapter's selection into the presenter, then bindStartTime
                    // redraws the label from it.
                    timeAdapter?.run {
                        presenter?.setStartTime(selectedCalendar)
                        bindStartTime()
                    }
                }
            })
        }

        // Selectable dates run from now to 365 days ahead.
        val minDate = Calendar.getInstance()
        val maxDate = (minDate.clone() as Calendar).apply {
            add(Calendar.DAY_OF_YEAR, 365)
        }
        timeAdapter = ConferenceDataTimeAdapter(this, minDate, maxDate, defaultCalendar, 15, false)
        // Applies the new adapter and title, then refreshes and animates the selector in.
        configureSelector(timeSelector, timeAdapter!!, title)
    }

    private fun configureSelector(selector: ActionSheetSelector, adapter: ConferenceDataTimeAdapter, title: String) {
        selector.setTitle(title)
        selector.setSelectorAdapter(adapter)
        selector.refresh()
        selector.animateIn()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter release its resources when the screen is destroyed.
        presenter?.onDestroy()
    }

    override fun onSuccess(detail: LiveItemInfo) {
        btnSchedule.isEnabled = true
        dismissProgressDialog()
        // Modify mode shows a save toast and opens the detail route with the UUID and the updated
        // item. Schedule mode opens the success route.
        if (presenter?.hasActionDetail() == true) {
            ToastUtils.showSuccess(this, R.string.live_info_modify_save_success)
            // If the router returns no intent, apply is skipped and the screen still finishes.
            BundlePlatform.getBundleContext().getRouterIntent(this, "live/detail")?.apply {
                putExtra("liveUUID", detail.liveUUID)
                putExtra("detail", detail)
                startActivity(this)
            }
        } else {
            BundlePlatform.getBundleContext().getRouterIntent(this, "live/scheduleSuccess")?.apply {
                putExtra("detail", detail)
                startActivity(this)
            }
        }
        // Closes the form on both paths.
        finish()
    }

    /**
     * Enables the button again and keeps the form filled so the user can retry.
     */
    override fun onFailed(msg: String) {
        btnSchedule.isEnabled = true
        dismissProgressDialog()
        ToastUtils.showError(this, msg)
    }

    /**
     * Returning null accepts the input unchanged. Otherwise newlines are removed, so pasting
     * "a\nb" inserts "ab".
     */
    class LinebreakInputFilter : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            return source?.toString()?.run {
                if (contains("\n")) {
                    replace("\n", "")
                } else {
                    null
                }
            }
        }
    }

    /**
     * Always returns a rebuilt string of only the digits, so "1-2" becomes "12" and input with no
     * digits becomes "".
     */
    class DigitsInputFilter : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            if (source == null) {
                return null
            }
            val sourceText = source.toString()
            val validText = StringBuilder()
            sourceText.run {
                this.forEach {
                    if (it in '0'..'9') {
                        validText.append(it)
                    }
                }
            }
            return validText.toString()
        }
    }
}
