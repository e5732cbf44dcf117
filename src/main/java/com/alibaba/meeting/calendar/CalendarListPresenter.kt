/*
 * Loads the events of the selected day and pushes them to the list view. The day lives in
 * curCalendar, set via setCalendar. loadCalendar turns it into a midnight-to-midnight window, runs
 * the use case in cache-only or cache-plus-server mode and filters failed results.
 * handleResultObservable then converts each emitted list into display models on an IO thread, and
 * CacheParallelObserver delivers them on the main thread. A replacing load is tracked through
 * loadDisposable and loadBeginTime.
 */
package com.alibaba.meeting.calendar

import com.alibaba.meeting.list.core.CalendarFormat
import com.obravex.mvp.RxPresenter
import com.obravex.network.exception.NoContentException
import com.obravex.uiskeleton.interactor.CacheParallelUseCase
import com.obravex.uiskeleton.util.ErrorMsgUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Comparator

class CalendarListPresenter : RxPresenter<ICalendarListView>() {

    private val calendarListComparator by lazy {
        CalendarListComparator()
    }

    private var listUseCase: CalendarListUseCase? = null

    private var loadDisposable: Disposable? = null
    private var loadBeginTime = 0L

    /**
     * Orders by calendarState's natural order, then by ascending begin date; null items and items
     * without a detail sort after the others.
     */
    class CalendarListComparator : Comparator<CalendarItemModel> {

        override fun compare(o1: CalendarItemModel?, o2: CalendarItemModel?): Int {
            return when {
                o1 == o2 -> 0
                o1 == null -> 1
                o2 == null -> -1
                else -> {
                    val o1BeginDate = o1.detail?.beginDate ?: return 1
                    val o2BeginDate = o2.detail?.beginDate ?: return -1
                    if (o1.calendarState == o2.calendarState) {
                        when {
                            o1BeginDate < o2BeginDate -> -1
                            o1BeginDate == o2BeginDate -> 0
                            else -> 1
                        }
                    } else {
                        o1.calendarState.compareTo(o2.calendarState)
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "CalendarListPresenter"
    }

    private var curCalendar: Calendar? = null

    /**
     * Returns true when the day differs, and also whenever the old or new calendar is null; the
     * new value, even null, is always stored.
     */
    fun setCalendar(calendar: Calendar?): Boolean {
        var isChanged = false
        if (curCalendar == null || calendar == null ||
            !CalendarFormat.isSameDay(curCalendar!!, calendar)
        ) {
            isChanged = true
        }
        curCalendar = calendar
        return isChanged
    }

    /**
     * Reloads from cache and server only if calendarTime falls on the same year and day-of-year as
     * the selected day, read in that calendar's time zone since the clone keeps it; with no day
     * selected nothing happens.
     */
    fun checkAndReloadData(calendarTime: Long) {
        curCalendar?.let {
            val recvCal = (it.clone() as Calendar)
            recvCal.let { receviedCal ->
                receviedCal.timeInMillis = calendarTime
                if (receviedCal.get(Calendar.YEAR) == it.get(Calendar.YEAR) &&
                    receviedCal.get(Calendar.DAY_OF_YEAR) == it.get(Calendar.DAY_OF_YEAR)
                ) {
                    loadCalendar(false)
                }
            }
        }
    }

    fun getTodayInfo(): String {
        return CalendarFormat.formatTodayShowInfo(curCalendar ?: Calendar.getInstance())
    }

    fun loadCalendar(cache: Boolean) {
        // Cloning leaves curCalendar untouched by the truncation below; with no day selected,
        // today is used.
        val calendar = curCalendar?.clone() as? Calendar ?: Calendar.getInstance()

        calendar.apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Example: a selected 10:30 gives beginTime at 00:00 of that date and endTime at 00:00 of
        // the following day.
        val beginTime = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val endTime = calendar.timeInMillis
        // A cache read of the day already loading leaves that load running; any other load
        // replaces the previous one.
        val replacesLoad = !cache || beginTime != loadBeginTime
        if (replacesLoad) {
            loadBeginTime = beginTime
        }

        val useCase = listUseCase ?: CalendarListUseCase()
        listUseCase = useCase
        val request = useCase
            .execute(CacheParallelUseCase.Param(
                // cache policy of the use case: cache only, or cache and server in parallel
                if (cache) {
                    CacheParallelUseCase.CacheMode.MODE_CACHE_ONLY
                } else {
                    CacheParallelUseCase.CacheMode.MODE_BOTH_CACHE_SERVER
                }, ListQueryParam(beginTime, endTime)))
            .filter {
                // A failed server result is rethrown and reaches onError; a missing-cache failure
                // and any other failure are dropped; a passing result with a null value becomes an
                // empty list, reported as no calendar.
                if (it.failed) {
                    when {
                        it.source == CacheParallelUseCase.CacheMode.MODE_SERVER_ONLY -> throw it.error
                        it.error is NoCacheDataException -> return@filter false
                    }
                }
                return@filter !it.failed
            }
            .map { it.value ?: listOf() }.observeOn(AndroidSchedulers.mainThread())
        handleResultObservable(request, replacesLoad)
    }

    private fun handleResultObservable(observable: Observable<List<CalendarItem>>, replacesLoad: Boolean) {
        observable.map {
            val tmpData = arrayListOf<CalendarItemModel>()
            val tmpEventCal = Calendar.getInstance()
            val basicCal = tmpEventCal.clone() as Calendar
            for (calendar in it) {
                val itemModel = CalendarItemModel(calendar.calendarId)
                tmpEventCal.timeInMillis = calendar.beginDate
                basicCal.timeInMillis = calendar.endDate
                itemModel.startTime = CalendarFormat.formatListStartTime(calendar.beginDate)
                itemModel.calendarState =
                    CalendarFormat.checkCalendarStatus(calendar.beginDate, calendar.endDate)
                itemModel.meetingCode = calendar.meetingInfo?.meetingCode ?: ""
                itemModel.subject = calendar.subject ?: ""
                // The raw item is kept so the row can read the password and pass it to the info
                // screen.
                itemModel.detail = calendar
                tmpData.add(itemModel)
            }
            tmpData
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CacheParallelObserver(replacesLoad))
    }

    private inner class CacheParallelObserver(private val replacesLoad: Boolean) : Observer<List<CalendarItemModel>> {
        override fun onComplete() {
        }

        private var isDataOnceLoaded = false

        /**
         * A replacing load disposes the previously tracked one so the earlier day's results stop
         * arriving; a non-replacing cache read is not tracked.
         */
        override fun onSubscribe(d: Disposable) {
            if (replacesLoad) {
                loadDisposable?.dispose()
                loadDisposable = d
            }
        }

        /**
         * Cache and server can each emit, so this may run twice; an empty list shows the
         * no-calendar state even after data was shown.
         */
        override fun onNext(it: List<CalendarItemModel>) {
            if (!it.isEmpty()) {
                isDataOnceLoaded = true
                view?.onCalendarLoaded(it)
            } else {
                view?.onNoCalendar()
            }

        }

        /**
         * Other errors are shown only before any non-empty list arrived, so a server failure after
         * cached data keeps the cached list visible.
         */
        override fun onError(it: Throwable) {
            when {
                it is NoContentException || it is NoCacheDataException -> view?.onNoCalendar()
                !isDataOnceLoaded -> view?.onError(ErrorMsgUtil.getErrorMsg(it))
                else -> {
                }
            }
        }
    }
}
