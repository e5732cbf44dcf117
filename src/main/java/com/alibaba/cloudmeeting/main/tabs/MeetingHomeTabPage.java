/*
 * Defines the meeting home tab by passing its title string, tab icon and the MeetingHomeFragment
 * class to the TabPageSetting.TabItem constructor.
 */
package com.alibaba.cloudmeeting.main.tabs;

import com.alibaba.cloudmeeting.R;
import com.alibaba.meeting.home.MeetingHomeFragment;
import com.obravex.uiskeleton.tabpage.TabPageSetting;

public class MeetingHomeTabPage extends TabPageSetting.TabItem {

    public MeetingHomeTabPage() {
        super(R.string.tab_title_meeting_home,
                R.drawable.ic_tab_app_home, MeetingHomeFragment.class);
    }

}
