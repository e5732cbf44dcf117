/*
 * Framework event with no payload whose thread mode is the fixed value 2.
 */
package com.obravex.apiservice.home;

import com.alibaba.footstone.framework.Event;

public class MainPageResumeEvent implements Event {

    @Override
    public int getThreadMode() {
        return 2;
    }

}
