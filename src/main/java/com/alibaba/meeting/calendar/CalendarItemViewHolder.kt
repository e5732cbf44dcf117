/*
 * Binds one CalendarItemModel to a calendar list row. It shows the start time, subject and meeting
 * code, and colours the start time by the item's state. It also wires two click actions: the join
 * button routes to a meeting/join path and records a tracking event, while a tap elsewhere on the
 * row opens the meeting/info route.
 */
package com.alibaba.meeting.calendar

import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.meeting.R
import com.obravex.baseutil.Platform
import com.obravex.common.track.Tracker
import com.obravex.skeleton.observeClick
import kotlinx.android.synthetic.main.layout_meeting_calendar_item.view.*

class CalendarItemViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    fun bindData(itemModel: CalendarItemModel) {
        itemView.apply {
            txtCalendarStart.text = itemModel.startTime
            txtCalendarSubject.text = itemModel.subject
            txtCalendarCode.text =
                Platform.getContext().getString(R.string.meeting_calendar_token_summary,
                    itemModel.meetingCode)
            // Any state other than EXPIRED or ONGOING, including the default NOT_START, gets the
            // not-started colour.
            val color = when (itemModel.calendarState) {
                CalendarStatus.EXPIRED -> R.color.meeting_calendar_date_expired
                CalendarStatus.ONGOING -> R.color.meeting_calendar_date_ongoing
                else -> R.color.meeting_calendar_date_notstart
            }
            txtCalendarStart.setTextColor(ContextCompat.getColor(itemView.context, color))


            itemView.btnJoinMeeting.observeClick {
                // A missing detail or password yields an empty, URL-encoded password parameter;
                // the meeting code is inserted into the path as it stands.
                BundlePlatform.getBundleContext().router(context,
                    "meeting/join?code=${itemModel.meetingCode}&password=${Uri.encode(itemModel.detail?.password
                        ?: "")}")
                Tracker.trackPageEvent("Page_Calendar_list",
                    "calendar_joinMeeting")
            }
            // The whole row passes the raw detail, the calendar id and the meeting code as extras
            // so the info screen can show the item without another lookup.
            this.observeClick {
                val intent =
                    BundlePlatform.getBundleContext().getRouterIntent(context, "meeting/info")
                // If no intent is resolved for the route, the tap does nothing.
                intent?.let {
                    intent.putExtra("detail", itemModel.detail)
                    intent.putExtra("calendarId", itemModel.calendarId)
                    intent.putExtra("meetingCode", itemModel.meetingCode)
                    context.startActivity(intent)
                }
            }
        }
    }
}
