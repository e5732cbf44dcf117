/*
 * Defines the meeting calendar tab by passing its title string, tab icon and the
 * MeetingCalendarListFragment class to the TabPageSetting.TabItem constructor.
 */
package com.alibaba.cloudmeeting.main.tabs;

import com.alibaba.cloudmeeting.R;
import com.alibaba.meeting.list.MeetingCalendarListFragment;
import com.obravex.uiskeleton.tabpage.TabPageSetting;

public class MeetingCalendarTabPage extends TabPageSetting.TabItem {

    public MeetingCalendarTabPage() {
        super(R.string.tab_title_meeting_calendar,
                R.drawable.ic_tab_meeting_calendar, MeetingCalendarListFragment.class);
    }
}
