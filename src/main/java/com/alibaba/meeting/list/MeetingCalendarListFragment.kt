/*
 * Shows a week strip and a pager of calendar list pages and keeps both in step through a
 * WeekPagerPresenter that holds the current calendar. A swipe on either pager becomes a relative
 * date switch on the presenter, and a tap in the week strip becomes an absolute switch. The view
 * callback onDateSelected then refreshes the visible list page and the month title. The list
 * adapter may be built in onAttach before the view exists, and it is bound to its pager only after
 * inflateContentView has set the root view.
 */
package com.alibaba.meeting.list

import android.app.Activity
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.meeting.R
import com.alibaba.meeting.list.core.CalendarPageAdapter
import com.alibaba.meeting.list.core.ICalendarProvider
import com.alibaba.meeting.list.weekview.WeekPagerPresenter
import com.alibaba.meeting.list.weekview.WeekViewCalendarAdapter
import com.alibaba.meeting.widget.CalendarWeekView
import com.obravex.common.log.Logger
import com.obravex.skeleton.BaseHomeFragment
import com.obravex.skeleton.observeClick
import java.util.Calendar
import kotlin.math.abs

/**
 * Serves as the presenter's week view and, through getCalendar, as the date source that the list
 * page adapter is given.
 */
class MeetingCalendarListFragment : BaseHomeFragment(), IWeekPageView, ICalendarProvider {
    /**
     * Stays null until inflateContentView, so every view lookup through it does nothing before
     * inflation.
     */
    private var rootView: ViewGroup? = null

    private var weekPagerPresenter: WeekPagerPresenter? = null
    /**
     * Holds the last date passed to onDateSelected; the week strip's tap handler compares its week
     * with the presenter's calendar.
     */
    private val selectCalendar = Calendar.getInstance()
    /**
     * One-shot flag: the next week pager or calendar list page selection clears it and returns
     * early instead of switching the date.
     */
    private var shouldSkipSelectedEvent = false

    private var weekViewPagerAdapter: WeekViewCalendarAdapter? = null
    private var calendarPageAdapter: CalendarPageAdapter? = null
    /**
     * Both listeners start at position 0 and are set to their adapter's initial position before
     * they are attached.
     */
    private val calendarListPageChangeListener = CalendarPageChangeListener(0)
    private val weekViewPageChangeListener = WeekPageChangeListener(0)

    companion object {
        private const val TAG = "CalendarList"
    }

    override fun getCalendar(position: Int): Calendar? {
        val curCalendar = weekPagerPresenter?.curCalendar ?: return null
        val calendarPager = rootView?.findViewById<ViewPager>(R.id.calendarListViewPager) ?: return null
        val calendarPageAdapter = calendarPageAdapter ?: return null

        // Both positions go through getPositionOfMaxSize before they are compared, and the
        // calendar moves one day for each position of difference.
        val curPosition = calendarPageAdapter.getPositionOfMaxSize(calendarPager.currentItem)
        val dstPosition = calendarPageAdapter.getPositionOfMaxSize(position)

        if (dstPosition != curPosition) {
            // For example, a current position of 5 and a requested position of 3 give curPosition
            // - dstPosition = 2, so 2 days are added.
            curCalendar.add(Calendar.DAY_OF_MONTH, curPosition - dstPosition)
        }

        // Returning a clone means later changes by the caller do not reach the calendar read from
        // the presenter.
        return curCalendar.clone() as Calendar
    }

    override fun onDateSelected(year: Int, month: Int, dayOfMonth: Int) {
        // Only the year, month and day change; the time fields keep their earlier values.
        selectCalendar.set(year, month, dayOfMonth)

        rootView?.findViewById<ViewPager>(R.id.calendarListViewPager)?.let {
            // Redraws the list page that is on screen so it shows the newly selected date.
            calendarPageAdapter?.updateItem(it.currentItem)
        }

        rootView?.findViewById<TextView>(R.id.titleMonthAndYear)?.let {
            it.text = weekPagerPresenter?.getCalendarListTitle(year, month)
        }
    }

    override fun getFragmentName(): String {
        return TAG
    }

    override fun getFragmentTitle(): String? {
        return null
    }

    override fun getCurWeekViewItem(): CalendarWeekView? {
        return rootView?.findViewById<ViewPager>(R.id.weekViewPager)?.let {
            val curPos = it.currentItem
            weekViewPagerAdapter?.getItemAtPos(curPos)
        }
    }

    override fun onShowingDateChanged(year: Int, month: Int) {
    }

    override fun inflateContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        val rootView = inflater.inflate(R.layout.fragment_meeting_calendar_list, container, false) as ViewGroup
        this.rootView = rootView
        bindWeekViewPager(rootView, inflater)
        bindCalendarListPager()
        return rootView
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Redraws the shown week page each time the fragment becomes visible.
        if (isVisibleToUser) {
            rootView?.findViewById<ViewPager>(R.id.weekViewPager)?.let { vp ->
                val curPos = vp.currentItem
                weekViewPagerAdapter?.updateItem(curPos)
            }
        }
    }

    override fun enableTitleBar(): Boolean {
        return false
    }

    override fun applyDefaultTitleBarBackground(view: ImageView?) {
        view?.visibility = View.GONE
    }

    private fun bindCalendarListPager() {
        activity?.let { checkAndUpdatePageAdapter(it) }
    }

    private fun bindWeekViewPager(rootView: View, inflate: LayoutInflater) {
        weekPagerPresenter = WeekPagerPresenter(fragmentName)
        weekPagerPresenter?.onViewAttached(this)

        val backTodayView = rootView.findViewById<TextView>(R.id.backToday)
        backTodayView.observeClick {
            weekPagerPresenter?.backToday()
        }

        val addScheduleView = rootView.findViewById<ImageView>(R.id.addSchedule)
        addScheduleView.observeClick {
            BundlePlatform.getBundleContext().router(context, "meeting/schedule")
        }

        val calendar = weekPagerPresenter?.curCalendar ?: Calendar.getInstance()
        val titleMonthAndYear = rootView.findViewById<TextView>(R.id.titleMonthAndYear)
        titleMonthAndYear.text = weekPagerPresenter?.getCalendarListTitle(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH))

        // A week adapter from an earlier view creation is reused rather than rebuilt.
        val weekViewPagerAdapter = weekViewPagerAdapter ?: WeekViewCalendarAdapter(inflate, 1)
        this.weekViewPagerAdapter = weekViewPagerAdapter

        val viewPager = rootView.findViewById<ViewPager>(R.id.weekViewPager) ?: return

        viewPager.adapter = weekViewPagerAdapter
        viewPager.offscreenPageLimit = 1
        weekViewPagerAdapter.setOnDateSelectListener(object :
            CalendarWeekView.WeekDateSelectListener {
            override fun onDateSelected(year: Int, month: Int, dayOfMonth: Int) {
                // The calendar is read before switchDateTo, so the week comparison below uses that
                // reference as it was fetched here.
                val curCalendar = weekPagerPresenter?.curCalendar
                if (curCalendar == null) {
                    Logger.debug("LocalMeeting", TAG, "drop on date select event while current calendar null")
                    return
                }
                weekPagerPresenter?.switchDateTo(year, month, dayOfMonth)

                // Example: with the presenter's calendar in week 10 and selectCalendar in week 12,
                // curDelta is -2, and the strip moves back two pages.
                val curDelta = curCalendar[Calendar.WEEK_OF_YEAR] - selectCalendar[Calendar.WEEK_OF_YEAR]
                if (abs(curDelta) >= 1) {
                    // Set before moving the pager, so the onPageSelected that follows only records
                    // the new position and does not switch the date a second time.
                    shouldSkipSelectedEvent = true
                    this@MeetingCalendarListFragment.rootView?.findViewById<ViewPager>(R.id.weekViewPager)?.let {
                        it.currentItem = it.currentItem + curDelta
                    }
                }
            }
        })

        val initPos = weekViewPagerAdapter.getInitializeItemPos()
        // Without this the listener would compare initPos with 0, read the jump as a forward swipe
        // and move the date on by one.
        weekViewPageChangeListener.currentPosition = initPos
        viewPager.addOnPageChangeListener(weekViewPageChangeListener)
        viewPager.currentItem = initPos
        // A step of zero runs the presenter's switch path on the current date, so the strip and
        // title start out filled in.
        weekPagerPresenter?.switchDateBy(0, 0, 0)
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity !is FragmentActivity) {
            return
        }
        // On the first attach rootView is still null, so this only creates the list adapter;
        // bindCalendarListPager binds it after inflation.
        checkAndUpdatePageAdapter(activity)
    }

    private fun checkAndUpdatePageAdapter(activity: FragmentActivity) {
        // The adapter is created once and reused on later calls.
        val calendarPageAdapter = calendarPageAdapter ?: CalendarPageAdapter(activity.supportFragmentManager, this, 1)
        this.calendarPageAdapter = calendarPageAdapter

        val initPos = calendarPageAdapter.getInitializeItemPos()
        val viewPager = rootView?.findViewById<ViewPager>(R.id.calendarListViewPager)
        // Reached when the view is not inflated yet; binding then happens through
        // bindCalendarListPager.
        if (viewPager == null) {
            Logger.debug("LocalMeeting", TAG, "calendar list viewPager isEmpty")
            return
        }

        viewPager.adapter = calendarPageAdapter
        calendarListPageChangeListener.currentPosition = initPos
        viewPager.addOnPageChangeListener(calendarListPageChangeListener)
        viewPager.currentItem = initPos
        viewPager.offscreenPageLimit = 1
    }

    private inner class WeekPageChangeListener(var currentPosition: Int) : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            // Consumes the flag set by a week-strip tap and redraws the page without a second date
            // switch.
            if (shouldSkipSelectedEvent) {
                shouldSkipSelectedEvent = false
                currentPosition = position
                weekViewPagerAdapter?.updateItem(position)
                return
            }
            val viewPager = rootView?.findViewById<ViewPager>(R.id.weekViewPager) ?: return
            val adapter = weekViewPagerAdapter ?: return
            // By now viewPager.currentItem already equals position, so the page handed to the
            // presenter is the one just selected.
            if (currentPosition > position) {
                weekPagerPresenter?.switchDateBy(0, 0, -1, adapter.getItemAtPos(viewPager.currentItem) as CalendarWeekView)
            } else if (currentPosition < position) {
                weekPagerPresenter?.switchDateBy(0, 0, 1, adapter.getItemAtPos(viewPager.currentItem) as CalendarWeekView)
            } else {
                // The same position again only needs a redraw.
                weekViewPagerAdapter?.updateItem(position)
            }
            currentPosition = position
        }
    }

    private inner class CalendarPageChangeListener(var currentPosition: Int) : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            // If the week adapter or presenter is missing, or the skip flag is set, only the
            // position is recorded and the date is left as it is.
            if (weekViewPagerAdapter == null || weekPagerPresenter == null || shouldSkipSelectedEvent) {
                //weekListPager 在滑动的时候进行calendar的设置
                shouldSkipSelectedEvent = false
                currentPosition = position
                return
            }

            val viewPager = rootView?.findViewById<ViewPager>(R.id.weekViewPager) ?: return
            val adapter = weekViewPagerAdapter ?: return
            // A lower position means a swipe back, so the presenter gets -1 in its second
            // argument; a higher position gets +1.
            if (currentPosition > position) {
                val curWeekViewItemPos = viewPager.currentItem
                currentPosition = position
                //左滑
                weekPagerPresenter?.switchDateBy(0, -1, 0, adapter.getItemAtPos(curWeekViewItemPos) as CalendarWeekView)
            } else if (currentPosition < position) {
                //右滑动
                currentPosition = position
                val curWeekViewItemPos = viewPager.currentItem
                weekPagerPresenter?.switchDateBy(0, 1, 0, adapter.getItemAtPos(curWeekViewItemPos) as CalendarWeekView)
            } else {
                // The same position only redraws the list page.
                calendarPageAdapter?.let {
                    currentPosition = position
                    it.updateItem(position)
                }
            }

            // After switching, the visible list page gets the presenter's current calendar. A switch
            // made while the view is being created has no list page to update yet.
            view?.findViewById<ViewPager>(R.id.calendarListViewPager)?.let {
                // This step is skipped when either earlier lookup returns early.
                val curView = calendarPageAdapter?.getItemAtPos(it.currentItem)
                curView?.setCalendar(weekPagerPresenter?.curCalendar)
            }
        }

    }

}
