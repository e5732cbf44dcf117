/*
 * Event with no payload that signals logout, dispatched with thread mode 2.
 */
package com.alibaba.cloudmeeting.login.event;

import com.alibaba.footstone.framework.Event;

public class LogoutEvent implements Event {

  public LogoutEvent() {
  }

  @Override
  public int getThreadMode() {
    return 2;
  }
}
