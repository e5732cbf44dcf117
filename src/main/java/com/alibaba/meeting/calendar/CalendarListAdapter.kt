/*
 * Feeds a RecyclerView with calendar rows. It holds its own list of models, inflates the calendar
 * item layout for each holder and leaves binding to CalendarItemViewHolder.
 */
package com.alibaba.meeting.calendar

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.meeting.R

class CalendarListAdapter(private val layoutInflater: LayoutInflater) :
    RecyclerView.Adapter<CalendarItemViewHolder>() {

    private val dataList = arrayListOf<CalendarItemModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarItemViewHolder {
        val inflate = layoutInflater.inflate(R.layout.layout_meeting_calendar_item, parent, false)
        return CalendarItemViewHolder(inflate)
    }

    override fun getItemCount() = dataList.size
    override fun onBindViewHolder(holder: CalendarItemViewHolder, position: Int) {
        holder.bindData(dataList[position])
    }

    /**
     * Replaces the whole list, and a null argument just empties it, then redraws every row;
     * elements are copied in, so the caller's list object is not kept.
     */
    fun setData(calendars: List<CalendarItemModel>?) {
        dataList.clear()
        if (calendars != null) {
            dataList.addAll(calendars)
        }
        notifyDataSetChanged()
    }
}
