/*
 * Mutable data holder for one scheduled live entry; all fields are public, and create fills only
 * the account, type, name, description and password settings, leaving the rest for callers to
 * assign directly.
 */
package com.obravex.scheduled.schedule.entity;

public class ScheduledLiveItem {

  public String account;
  public String type;
  public String liveBizType;
  public String coverImg;
  public String password;
  /**
   * Stored independently of password, so a password value can be present while this flag is false;
   * nothing here ties the two.
   */
  public boolean passwordEnabled;

  public String liveName;
  public String liveDesc;

  public long bookTime;

  /**
   * Fills only the passed fields; liveBizType, coverImg and bookTime keep their defaults (null, null
   * and 0).
   */
  public static ScheduledLiveItem create(String account, String type, String liveName,
      String liveDesc, boolean passwordEnabled, String password) {

    ScheduledLiveItem item = new ScheduledLiveItem();
    item.account = account;
    item.type = type;
    item.liveName = liveName;
    item.liveDesc = liveDesc;
    item.passwordEnabled = passwordEnabled;
    item.password = password;

    return item;
  }

}
