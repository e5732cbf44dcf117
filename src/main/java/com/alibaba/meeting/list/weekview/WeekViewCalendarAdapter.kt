package com.alibaba.meeting.list.weekview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.meeting.list.core.LoopViewPageAdapter
import com.alibaba.meeting.widget.CalendarWeekView
import com.alibaba.meeting.widget.CalendarWeekViewImpl
import java.util.Calendar

/**
 * Week pages for the calendar tab: week views reused around the ring of slots. The views share one
 * selected date, so a day picked on one page shows as picked on every page of its week.
 */
class WeekViewCalendarAdapter(private val inflater: LayoutInflater, preLoadedItemCount: Int) :
    LoopViewPageAdapter<CalendarWeekViewImpl>(preLoadedItemCount) {

    private val selectDate: Calendar = Calendar.getInstance()
    private var dateSelectListener: CalendarWeekView.WeekDateSelectListener? = null

    fun setOnDateSelectListener(listener: CalendarWeekView.WeekDateSelectListener?) {
        dateSelectListener = listener
        for (item in mPageItems) {
            (item as CalendarWeekViewImpl?)?.setDateSelectListener(listener)
        }
    }

    /**
     * A slot's view is created once and stays in the pager; a recycled slot hands back the same view.
     */
    override fun instantiateItemInternal(container: ViewGroup, position: Int, item: CalendarWeekViewImpl?): CalendarWeekViewImpl {
        if (item != null) {
            return item
        }
        val weekView = CalendarWeekViewImpl(inflater.context)
        weekView.setSelectDate(selectDate)
        container.addView(weekView)
        // the first marking of a new page is no user's pick, so it is made before the listener is set
        markSelectDate(weekView)
        weekView.setDateSelectListener(dateSelectListener)
        return weekView
    }

    override fun updateItemInternal(position: Int, pos: Int) {
        (mPageItems[pos] as CalendarWeekViewImpl?)?.let { markSelectDate(it) }
    }

    /**
     * Redraws the week and marks the shared selection when it falls in the shown week.
     */
    private fun markSelectDate(weekView: CalendarWeekViewImpl) {
        weekView.selectCalendar(selectDate.get(Calendar.YEAR), selectDate.get(Calendar.MONTH), selectDate.get(Calendar.DAY_OF_MONTH))
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item
}
