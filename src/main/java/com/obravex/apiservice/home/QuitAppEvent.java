/*
 * Framework event for quitting the app, with no payload and thread mode 2.
 */
package com.obravex.apiservice.home;

import com.alibaba.footstone.framework.Event;

public class QuitAppEvent implements Event {

    @Override
    public int getThreadMode() {
        return 2;
    }

}
