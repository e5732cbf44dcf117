/*
 * Shows one week as seven day views and keeps track of which one is drawn as selected. The init
 * block inflates a Sunday-first or Monday-first layout for the default locale and wires every day
 * view to daySelectObserver, which passes taps to checkSelectDate. showingCalendar decides which
 * week is drawn and selectDate holds the chosen day, and a day view is highlighted only when that
 * day falls in the shown week. setSelectDate, updateConfig, selectCalendar and showCalendar all
 * end in refreshDateView, which checks the selection again and then rewrites the seven dates and
 * tag flags.
 */
package com.alibaba.meeting.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater

import com.alibaba.meeting.R
import com.alibaba.meeting.list.weekview.MonthTags

import java.util.Calendar

import kotlinx.android.synthetic.main.layout_calendar_week_view_sunday_first.view.*

/**
 * 日历周视图
 *
 */
class CalendarWeekViewImpl @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), CalendarWeekView {


    companion object {
        const val TAG = "CalendarWeekView"
    }

    // 当前显示的日历时间
    private var showingCalendar: Calendar = Calendar.getInstance()

    // 当前选中的时间，需要与【showingCalendar】联合使用，只有当showingCalendar与selectDate具有相同“年”与”周“时，才能显示选中状态
    private var selectDate: Calendar? = null

    // The day view now drawn as selected. It is null until a day is first marked, and a null value
    // makes checkSelectDate treat the next check as a change.
    private var curSelectDateView: DayOfWeekView? = null

    private var monthTags: MonthTags? = null

    // 选中日期变化监听
    private var selectListener: CalendarWeekView.WeekDateSelectListener? = null

    // Taps on any day view and internal date changes both go through this observer, so all
    // selection logic lives in checkSelectDate.
    private val daySelectObserver: DayOfWeekView.DaySelectObserver = object : DayOfWeekView.DaySelectObserver {
        override fun onDateSelected(year: Int, month: Int, dayOfMonth: Int) {
            checkSelectDate(year, month, dayOfMonth)
        }
    }

    init {
        val calendar = Calendar.getInstance()
        // Both layouts must declare the same seven day-view ids, because the synthetic view
        // references resolve by id.
        val layoutId = if (calendar.firstDayOfWeek == Calendar.SUNDAY) {
            R.layout.layout_calendar_week_view_sunday_first
        } else {
            R.layout.layout_calendar_week_view_monday_first
        }
        LayoutInflater.from(context).inflate(layoutId, this, true)

        initView()
    }

    private fun initView() {
        sundayOfWeek.setTitle(R.string.calendar_week_title_sunday)
                .setSelectObserver(daySelectObserver)
        mondayOfWeek.setTitle(R.string.calendar_week_title_monday)
                .setSelectObserver(daySelectObserver)
        tuesdayOfWeek.setTitle(R.string.calendar_week_title_tuesday)
                .setSelectObserver(daySelectObserver)
        wednesdayOfWeek.setTitle(R.string.calendar_week_title_wednesday)
                .setSelectObserver(daySelectObserver)
        thursdayOfWeek.setTitle(R.string.calendar_week_title_thursday)
                .setSelectObserver(daySelectObserver)
        fridayOfWeek.setTitle(R.string.calendar_week_title_friday)
                .setSelectObserver(daySelectObserver)
        saturdayOfWeek.setTitle(R.string.calendar_week_title_saturday)
                .setSelectObserver(daySelectObserver)
    }

    override fun setSelectDate(calendar: Calendar?) {
        // The caller's Calendar object is stored as it is, and later set calls in this class
        // change that same object.
        selectDate = calendar
        refreshDateView()
    }

    override fun setDateSelectListener(listener: CalendarWeekView.WeekDateSelectListener?) {
        selectListener = listener
    }

    override fun updateConfig(newConfig: CalendarWeekView.Config?) {
        newConfig ?: return
        if (newConfig.updateShowDate) {
            showingCalendar.set(newConfig.showYear, newConfig.showMonth, newConfig.showDayOfMonth)
        }
        if (newConfig.updateSelectDate) {
            // When selectDate is null, every comparison is true, but the set does nothing and
            // checkSelectDate returns at once, so no selection is made.
            if (selectDate?.get(Calendar.DAY_OF_MONTH) != newConfig.selectDayOfMonth
                    || selectDate?.get(Calendar.MONTH) != newConfig.selectMonth
                    || selectDate?.get(Calendar.YEAR) != newConfig.selectYear) {
                // The new date is written before the observer runs, so checkSelectDate sees equal
                // values and notifies selectListener only when no day view is marked yet.
                selectDate?.set(newConfig.selectYear, newConfig.selectMonth, newConfig.selectDayOfMonth)
                daySelectObserver.onDateSelected(newConfig.selectYear, newConfig.selectMonth, newConfig.selectDayOfMonth)
            }
        }
        // A config without tags keeps the tags already shown.
        if (newConfig.monthTags != null) {
            monthTags = newConfig.monthTags
        }
        refreshDateView()
    }

    private fun refreshDateView() {
        // The stored date is passed in against itself, so this only highlights the day again or
        // clears it for the current week.
        selectDate?.run { checkSelectDate(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH)) }
        updateDaysOfWeek()
    }

    /**
     * 校验当前选中的天是否需要重新标记
     *
     */
    fun checkSelectDate(year: Int, month: Int, dateOfMonth: Int) {
        val selectStorageDate = selectDate ?: return
        val storageYear = selectStorageDate.get(Calendar.YEAR)
        val storageMonth = selectStorageDate.get(Calendar.MONTH)
        val storageDay = selectStorageDate.get(Calendar.DAY_OF_MONTH)
        var notEqual = false
        var hasNoStorageDate = false

        // 用于判断时间是否相等
        if (storageYear == year
                && storageMonth == month
                && storageDay == dateOfMonth) {
        } else {
            notEqual = true
        }
        if (curSelectDateView == null) {
            hasNoStorageDate = true
        }


        if (notEqual || hasNoStorageDate) {
            // selectStorageDate refers to the same object as selectDate, so this also moves
            // selectStorageDate and the week check below tests the new day. If the new day is
            // outside the shown week, the old day is restored and nothing is marked or reported.
            selectDate?.set(year, month, dateOfMonth)
            // 判断当前选中日期，与当前显示的日期是否在同一周，如果不是，则恢复原值后返回, 不需要重新标记
            if (!isDateWithinShowingWeek(selectStorageDate)) {
                selectDate?.set(storageYear, storageMonth, storageDay)
                return
            }
            curSelectDateView?.setSelect(false)
            // The weekday of the new date picks which of the seven views to highlight.
            updateSelectViewByIndex(selectStorageDate.get(Calendar.DAY_OF_WEEK))

            // Reached also when the date is unchanged but no view was marked, so the first marking
            // is reported too.
            selectListener?.onDateSelected(year, month, dateOfMonth)
        } else {
            // The date is unchanged: highlight it again if it is in the shown week, otherwise
            // clear the highlight. curSelectDateView stays non-null in that case.
            if (isDateWithinShowingWeek(selectStorageDate)) {
                curSelectDateView?.setSelect(false)
                updateSelectViewByIndex(selectStorageDate.get(Calendar.DAY_OF_WEEK))
                return
            } else {
                curSelectDateView?.setSelect(false)
            }
        }

        return
    }

    /**
     * 通过日期的顺序，找到对应的View控件
     *
     * @param dayIndex 日期的顺序，具体参考[Calendar.DAY_OF_WEEK]
     */
    private fun updateSelectViewByIndex(dayIndex: Int) {
        // An index outside SUNDAY..SATURDAY gives null, which clears curSelectDateView.
        val dayOfWeekView: DayOfWeekView? = when (dayIndex) {
            Calendar.SUNDAY -> sundayOfWeek
            Calendar.MONDAY -> mondayOfWeek
            Calendar.TUESDAY -> tuesdayOfWeek
            Calendar.WEDNESDAY -> wednesdayOfWeek
            Calendar.THURSDAY -> thursdayOfWeek
            Calendar.FRIDAY -> fridayOfWeek
            Calendar.SATURDAY -> saturdayOfWeek
            else -> null
        }
        dayOfWeekView?.setSelect(true)
        curSelectDateView = dayOfWeekView
    }

    /**
     * 判断指定的日期是否和当前显示的日期同周
     *
     * @param calendar 指定的日期
     */
    private fun isDateWithinShowingWeek(calendar: Calendar): Boolean {
        // WEEK_OF_YEAR must match and the dates must lie less than seven days apart; week
        // numbering follows the calendar's locale settings.
        if (showingCalendar.get(Calendar.WEEK_OF_YEAR) == calendar.get(Calendar.WEEK_OF_YEAR)
                && Math.abs(showingCalendar.timeInMillis - calendar.timeInMillis) < DateUtils.WEEK_IN_MILLIS) {
            // Two dates in week 10 of different years have the same WEEK_OF_YEAR but lie far more
            // than a week apart, so they do not match.
            return true
        }
        return false
    }

    /**
     * 刷新选中状态
     */
    override fun selectCalendar(selectYear: Int, selectMonth: Int, selectDayOfMonth: Int) {
        // With no selectDate, only the redraw runs.
        selectDate?.run {
            if (get(Calendar.DAY_OF_MONTH) == selectDayOfMonth
                    && get(Calendar.MONTH) == selectMonth
                    && get(Calendar.YEAR) == selectYear) {
            } else {
                set(selectYear, selectMonth, selectDayOfMonth)
                daySelectObserver.onDateSelected(selectYear, selectMonth, selectDayOfMonth)
            }
        }
        refreshDateView()
    }

    override fun showCalendar(showYear: Int, showMonth: Int, showDayOfMonth: Int) {
        // Only year, month and day change, and the time of day already in showingCalendar stays.
        showingCalendar.set(showYear, showMonth, showDayOfMonth)
        refreshDateView()
    }

    override fun updateDateTag(tags: MonthTags?) {
        // Only the tag flags and dates are redrawn, and the selection is not checked again.
        monthTags = tags
        updateDaysOfWeek()
    }

    /**
     * 更新周的七天状态
     */
    private fun updateDaysOfWeek() {
        // Working on a clone keeps showingCalendar on the chosen day.
        val calendar = showingCalendar.clone() as Calendar
        // Setting DAY_OF_WEEK stays inside the week defined by the locale's first day. With Monday
        // first, a shown Wednesday the 10th gives Sunday the 14th; with Sunday first it gives the
        // 7th.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
        updateWeekDay(calendar, sundayOfWeek, Calendar.SUNDAY, monthTags)
        updateWeekDay(calendar, mondayOfWeek, Calendar.MONDAY, monthTags)
        updateWeekDay(calendar, tuesdayOfWeek, Calendar.TUESDAY, monthTags)
        updateWeekDay(calendar, wednesdayOfWeek, Calendar.WEDNESDAY, monthTags)
        updateWeekDay(calendar, thursdayOfWeek, Calendar.THURSDAY, monthTags)
        updateWeekDay(calendar, fridayOfWeek, Calendar.FRIDAY, monthTags)
        updateWeekDay(calendar, saturdayOfWeek, Calendar.SATURDAY, monthTags)
    }

    private fun updateWeekDay(calendar: Calendar, dayView: DayOfWeekView, dayIndexOfWeek: Int, tag: MonthTags?) {
        // The calendar is reused across the seven calls, and each set moves it to that weekday of
        // the same week.
        calendar.set(Calendar.DAY_OF_WEEK, dayIndexOfWeek)

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // With no tags, every day shows no tag.
        val hasTag = tag?.hasTagAtDay(year, month, day) ?: false

        dayView.setDate(year, month, day)
        dayView.setHasTag(hasTag)
    }
}
