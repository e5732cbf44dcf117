/*
 * Keeps one selected date for a paged week calendar, moves it by month, week or day deltas or to a
 * given date, and pushes each new selection to the current week view item. Navigation runs through
 * switchDateBy or switchDateTo into onSelectItemChanged, which rebuilds the week view config from
 * mLastSelectDate and reports the showing year and month to the view. Month tags are loaded
 * through a MonthTagProvider when the year or week of year changes, and the inner observer merges
 * each result into the shared MonthTags and redraws the current item. A calendar change receiver
 * is registered on the first view attach and removed on destroy.
 */
package com.alibaba.meeting.list.weekview

import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.footstone.framework.EventReceiver
import com.alibaba.meeting.list.IWeekPageView
import com.alibaba.meeting.list.core.CalendarFormat
import com.alibaba.meeting.schedule.event.CalendarChangeEvent
import com.alibaba.meeting.widget.CalendarWeekView
import com.alibaba.meeting.widget.SimpleDate
import com.obravex.baseutil.utils.SchedulerUtils
import com.obravex.common.log.Logger
import com.obravex.common.track.Tracker
import com.obravex.uiskeleton.interactor.CacheParallelUseCase
import com.obravex.uiskeleton.presenter.RxPresenter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Calendar

class WeekPagerPresenter(private val mPageName: String) : RxPresenter<IWeekPageView>(), ICalenderController {

    /**
     * Selected date, changed in place by every navigation method; callers get copies through
     * curCalendar.
     */
    private val mLastSelectDate: Calendar = Calendar.getInstance()
    private val mMonthTags = MonthTags()
    private var mMonthTagUseCase: MonthTagProvider? = null
    private var calendarChangeEventReceiver: EventReceiver<CalendarChangeEvent>? = null

    private var mListTitleFormat: SimpleDateFormat = CalendarFormat.calendarListTitleFormat
    private var selectCalendar = Calendar.getInstance()
    /**
     * Taken once at construction from mLastSelectDate, so backToday keeps aiming at the creation
     * day even if the presenter lives past midnight.
     */
    private val mTodayInfo = SimpleDate(mLastSelectDate.get(Calendar.YEAR), mLastSelectDate.get(Calendar.MONTH), mLastSelectDate.get(Calendar.DAY_OF_MONTH))

    /**
     * Returns a clone so outside code cannot change the selected date.
     */
    val curCalendar: Calendar
        get() = mLastSelectDate.clone() as Calendar

    fun getCalendarListTitle(year: Int, month: Int): String {
        // Reuses one Calendar and overwrites year, month and day of month; its other fields keep
        // their earlier values.
        selectCalendar.let {
            it.set(Calendar.DAY_OF_MONTH, 1)
            it.set(Calendar.YEAR, year)
            it.set(Calendar.MONTH, month)
            return mListTitleFormat.format(it.timeInMillis)
        }
    }

    /**
     * Starts a tag query for the construction date before any view exists; the results are only
     * drawn once a view supplies curWeekViewItem.
     */
    init {
        mMonthTagUseCase = MonthTagProviderImpl()
        queryMonthTags()
    }

    override fun onViewAttached(view: IWeekPageView?) {
        super.onViewAttached(view)
        // The null check stops repeated attaches from registering a second receiver.
        if (calendarChangeEventReceiver == null) {
            this.calendarChangeEventReceiver = object : EventReceiver<CalendarChangeEvent> {
                override fun onEvent(event: CalendarChangeEvent) {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = event.calendarTime
                    // Skips the cache and queries around the event's time, not around the selected
                    // date.
                    queryMonthTags(false, calendar)
                }
            }
            BundlePlatform.getBundleContext().registerEventReceiver(CalendarChangeEvent::class.java, calendarChangeEventReceiver)
        }
    }

    override fun onDestroyed() {
        super.onDestroyed()
        // Clearing the field after unregistering lets a later attach register a fresh receiver.
        BundlePlatform.getBundleContext().unregisterEventReceiver(CalendarChangeEvent::class.java, calendarChangeEventReceiver)
        this.calendarChangeEventReceiver = null
    }

    private fun onSelectItemChanged(curItem: CalendarWeekView?) {
        if (curItem == null) {
            // No week view item yet: retry shortly
            SchedulerUtils.runOnMainThreadDelayed({
                this.view?.let {
                    val newItem = it.curWeekViewItem
                    onSelectItemChanged(newItem)
                } ?: kotlin.run {
                    onSelectItemChanged(curItem)
                }
            }, 200L)
            return
        }
        // The selected date is used as both the select date and the show date, so the week view
        // always shows the week that holds the selection.
        updateWeekViewConfig(curItem, mLastSelectDate.get(Calendar.YEAR), mLastSelectDate.get(Calendar.MONTH), mLastSelectDate.get(Calendar.DAY_OF_MONTH))
        this.view?.onShowingDateChanged(mLastSelectDate.get(Calendar.YEAR), mLastSelectDate.get(Calendar.MONTH))
                ?: kotlin.run {
                    Logger.debug("LocalMeeting", TAG, "onShowingDateChanged failed, week view is null")
                }
    }

    private fun updateWeekViewConfig(weekView: CalendarWeekView, selectYear: Int, selectMonth: Int, selectDayOfMonth: Int) {
        weekView.updateConfig(CalendarWeekView.Config()
                .setMonthTags(mMonthTags)
                .setSelectDate(selectYear, selectMonth, selectDayOfMonth)
                .setShowDate(selectYear, selectMonth, selectDayOfMonth))
    }

    /**
     * Does nothing when there is no view or no current week view item.
     */
    fun switchDateBy(deltaMonth: Int, deltaDay: Int, deltaWeekOfYear: Int) {
        view?.let {
            val oldWeekViewItem = it.curWeekViewItem
            if (oldWeekViewItem != null) {
                switchDateBy(deltaMonth, deltaDay, deltaWeekOfYear, oldWeekViewItem)
            }
        }
    }

    /**
     * Deltas apply in the order month, week, day, and the order matters because adding a month
     * clamps the day: 31 Jan 2023 with deltaMonth 1 and deltaDay 1 gives 28 Feb, then 1 Mar.
     */
    fun switchDateBy(deltaMonth: Int, deltaDay: Int, deltaWeekOfYear: Int, lastWeekView: CalendarWeekView) {
        val oldWeekOfYear = mLastSelectDate.get(Calendar.WEEK_OF_YEAR)
        mLastSelectDate.add(Calendar.MONTH, deltaMonth)
        mLastSelectDate.add(Calendar.WEEK_OF_YEAR, deltaWeekOfYear)
        mLastSelectDate.add(Calendar.DAY_OF_MONTH, deltaDay)
        // Only week moves are tracked here; showNextMonth and showLastMonth track their own events
        // after the move.
        if (deltaWeekOfYear != 0) {
            if (deltaWeekOfYear < 0) {
                Tracker.trackPageEvent(mPageName, "PreviousWeek")
            } else {
                Tracker.trackPageEvent(mPageName, "NextWeek")
            }
        }
        onSelectItemChanged(lastWeekView)
        // Tags are queried again only if the week of year changed; a move within the same week
        // skips the query.
        if (oldWeekOfYear != mLastSelectDate.get(Calendar.WEEK_OF_YEAR)) {
            queryMonthTags()
        }
    }

    override fun showNextMonth() {
        switchDateBy(1, 0, 0)
        Tracker.trackPageEvent(mPageName, "NextMonth")
    }

    override fun showLastMonth() {
        switchDateBy(-1, 0, 0)
        Tracker.trackPageEvent(mPageName, "PreviousMonth")
    }

    override fun backToday() {
        Tracker.trackPageEvent(mPageName, "TapToday")
        // If today is already selected, the tap is tracked and nothing else happens.
        if (mLastSelectDate.get(Calendar.YEAR) == mTodayInfo.year &&
                mLastSelectDate.get(Calendar.MONTH) == mTodayInfo.month &&
                mLastSelectDate.get(Calendar.DAY_OF_MONTH) == mTodayInfo.dayOfMonth) {
            return
        }
        switchDateTo(mTodayInfo.year, mTodayInfo.month, mTodayInfo.dayOfMonth)
    }

    /**
     * By default it uses the cache and a copy of the selected date; getQueryPeriods also gets
     * mMonthTags, and an empty result starts no load.
     */
    private fun queryMonthTags(enableCache: Boolean = true, monthInfo: Calendar = this.curCalendar) {
        val queryRanges = MonthTagUtils.getQueryPeriods(monthInfo, mMonthTags)
        if (queryRanges.isNotEmpty()) {
            // The observer's onSubscribe hands the subscription to the presenter's disposables.
            mMonthTagUseCase?.loadTags(enableCache, queryRanges)?.subscribe(MonthTagConsumer())
        }
    }

    fun switchDateTo(year: Int, month: Int, dateOfMonth: Int) {
        view?.let {
            val oldWeekViewItem = it.curWeekViewItem
            switchDateTo(year, month, dateOfMonth, oldWeekViewItem)
        }
    }

    private fun switchDateTo(year: Int, month: Int, dateOfMonth: Int, lastWeekView: CalendarWeekView) {
        val oldYear = mLastSelectDate.get(Calendar.YEAR)
        val oldMonth = mLastSelectDate.get(Calendar.MONTH)
        val oldWeekOfYear = mLastSelectDate.get(Calendar.WEEK_OF_YEAR)
        // When the date is unchanged, the selection is still reported to the view, but the config
        // rebuild and the tag query are skipped.
        if (oldYear == year && oldMonth == month && mLastSelectDate.get(Calendar.DAY_OF_MONTH) == dateOfMonth) {
            view?.onDateSelected(year, month, dateOfMonth)
            return
        }
        // Lenient Calendar rolls an out-of-range day forward; for example month 1 with day 30 in
        // 2023 becomes 2 Mar, while onDateSelected below still gets the raw arguments.
        mLastSelectDate.set(year, month, dateOfMonth)
        // The year is compared too, because week-of-year numbers repeat from year to year.
        if (oldYear != mLastSelectDate.get(Calendar.YEAR) ||
                oldWeekOfYear != mLastSelectDate.get(Calendar.WEEK_OF_YEAR)) {
            queryMonthTags()
        }
        onSelectItemChanged(lastWeekView)
        view?.onDateSelected(year, month, dateOfMonth)
    }

    private inner class MonthTagConsumer : Observer<CacheParallelUseCase.Result<MonthTag>> {

        override fun onSubscribe(d: Disposable) {
            this@WeekPagerPresenter.addDisposable(d)
        }

        override fun onNext(result: CacheParallelUseCase.Result<MonthTag>) {
            // A result without a value is ignored.
            val monthTag = result.value ?: return

            // For source 2, checkIfNullReplace is tried first; if it returns true only a redraw
            // follows, otherwise the tag falls through to addTag.
            if (result.source == 2) {
                val hasStore = mMonthTags.checkIfNullReplace(monthTag)
                if (hasStore) {
                    view?.curWeekViewItem?.updateDateTag(mMonthTags)
                    return
                }
            }

            mMonthTags.addTag(monthTag)
            view?.curWeekViewItem?.updateDateTag(mMonthTags)
        }

        override fun onError(e: Throwable) {
            // Errors are only logged, and the stored tags stay as they were.
            Logger.errorThrowable("LocalMeeting", TAG, "onError", e)
        }

        override fun onComplete() {}
    }

    companion object {
        private var TAG = "CalendarWeekPagerManager"
    }
}
