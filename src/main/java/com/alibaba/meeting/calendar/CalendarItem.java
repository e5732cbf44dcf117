/*
 * Serializable data holder for one calendar entry: its time range, subject, time zone, meeting
 * type, recurrence flag, password, share link and message, plus the nested meeting details and the
 * owning account and tenant.
 */
package com.alibaba.meeting.calendar;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.meeting.schedule.MeetingEntryDetail;

import java.io.Serializable;

public class CalendarItem implements Serializable {

  /**
   * The JSON key "id" is mapped onto calendarId by the fastjson annotation, so serialized data
   * uses "id" rather than the field name.
   */
  public @JSONField(name = "id") Long   calendarId;
  public  String           tenantCode;
  public  MeetingEntryDetail  meetingInfo;
  public  String           account;
  public  long             beginDate;
  public  long             endDate;
  public  int              meetingType;
  public  boolean          isLoop;
  public  String           password;
  public  String           shareLink;
  public  String           shareMessageDefault;
  public  String           subject;
  public  String           timeZone;
  public  String           meetingUuid;

}
