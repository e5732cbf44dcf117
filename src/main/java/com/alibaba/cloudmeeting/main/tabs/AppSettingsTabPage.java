/*
 * Defines the profile tab by passing its title string, tab icon and the MineProfileFragment class
 * to the TabPageSetting.TabItem constructor.
 */
package com.alibaba.cloudmeeting.main.tabs;

import com.alibaba.cloudmeeting.R;
import com.alibaba.cloudmeeting.main.fragment.MineProfileFragment;
import com.obravex.uiskeleton.tabpage.TabPageSetting;

public class AppSettingsTabPage extends TabPageSetting.TabItem {

    public AppSettingsTabPage() {
        super(R.string.tab_title_meeting_mine,
                R.drawable.ic_tab_settings, MineProfileFragment.class);
    }
}
