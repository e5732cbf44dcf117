package com.obravex.scheduled.schedule.entity;

public class ScheduledLiveItem {

  public String liveId;
  public String title;
  public String coverUrl;
  public String host;
  public String location;
  public boolean enabled;

  public String startTime;
  public String endTime;

  public long reminderTime;

  /**
   * Fills only the passed fields; coverUrl, host and reminderTime keep their defaults (null, null
   * and 0).
   */
  public static ScheduledLiveItem create(String liveId, String title, String startTime,
      String endTime, boolean enabled, String location) {

    ScheduledLiveItem item = new ScheduledLiveItem();
    item.liveId = liveId;
    item.title = title;
    item.startTime = startTime;
    item.endTime = endTime;
    item.enabled = enabled;
    item.location = location;

    return item;
  }

}
