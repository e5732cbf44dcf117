/*
 * Click callbacks for the meeting-control actions: mute all, call all, save flow, beautify.
 */
package com.alibaba.meeting.detail.activity;

public interface IMeetingControlClickListener {

  void onMuteAllClick();
  void onCallAllMemberClick();
  void onOpenSaveFlowClick();
  void onOpenBeautifyModeClick();
}
