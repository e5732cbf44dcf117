/*
 * Framework event carrying a tab badge count and text, read through getters, with the same thread
 * mode 2 as the other home events.
 */
package com.obravex.apiservice.home;

import com.alibaba.footstone.framework.Event;

public class TabBadgeEvent implements Event {

    private int badgeCount;
    private String badgeText;

    @Override
    public int getThreadMode() {
        return 2;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public String getBadgeText() {
        return badgeText;
    }
}
