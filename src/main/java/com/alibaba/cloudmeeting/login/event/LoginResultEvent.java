/*
 * Event that reports whether a login succeeded as one flag fixed at construction, with thread mode
 * 2 like the other login events.
 */
package com.alibaba.cloudmeeting.login.event;

import com.alibaba.footstone.framework.Event;

public class LoginResultEvent implements Event {

  private boolean isLoginSuccess;

  public LoginResultEvent(boolean isLoginSuccess) {
    this.isLoginSuccess = isLoginSuccess;
  }

  public boolean isLoginSuccess() {
    return isLoginSuccess;
  }

  @Override
  public int getThreadMode() {
    return 2;
  }
}
