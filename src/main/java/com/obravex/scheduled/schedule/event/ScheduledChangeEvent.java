/*
 * Payload-free event whose only behavior is reporting thread mode 2.
 */
package com.obravex.scheduled.schedule.event;

import com.alibaba.footstone.framework.Event;

//预约相关的消息事件
public class ScheduledChangeEvent implements Event {

  @Override
  public int getThreadMode() {
    return 2;
  }
}
