/*
 * Event that carries one access code string to its subscribers and reports thread mode 2 to the
 * footstone event framework.
 */
package com.alibaba.cloudmeeting.login.event;

import com.alibaba.footstone.framework.Event;

public class LoginAccessCodeEvent implements Event {

  private String accessCode;

  public LoginAccessCodeEvent(String accessCode) {
    this.accessCode = accessCode;
  }

  @Override
  public int getThreadMode() {
    return 2;
  }

  public String getAccessCode() {
    return accessCode;
  }
}
