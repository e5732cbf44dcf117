/*
 * Declares the screen-side callbacks that DelegateMeetingCallBack forwards meeting events to, with
 * member counts attached to list and status changes. Members with empty default bodies are
 * optional for implementers; finishView, onMeetingJoined, onStreamStatusChange, onMeetingFinish,
 * onClientListChange, onError and onClientStatusChange must be implemented.
 */
package com.alibaba.live.anchor.core

import com.obravex.meeting.api.AMSDKChatMessage
import com.obravex.meeting.api.AMSDKErrorCode
import com.obravex.meeting.api.AMSDKFinishCode
import com.obravex.meeting.api.AMSDKMeetingStatus
import com.obravex.meeting.api.member.AMSDKClientListEvent
import com.obravex.meeting.api.member.AMSDKMeetingClient
import com.obravex.meeting.api.member.AMSDKStatusEvent

/**
 * The onlineCount and offlineCount arguments are the callback's list sizes after the event has
 * been applied.
 */
interface IMeetingView {

  /**
   * 结束当前页面
   */
  fun finishView()

  /**
   * 自己进入当前会议
   */
  fun onMeetingJoined()

  /**
   * @param requester 请求来源
   */
  fun onReceiveAudioMuteRequest(requester: AMSDKMeetingClient, mute: Boolean) {}

  /**
   * 参会者的流状态发生改变
   */
  fun onStreamStatusChange(client: AMSDKMeetingClient, streamActive: Boolean)

  /**
   * 会议结束
   */
  fun onMeetingFinish(code: AMSDKFinishCode, reason: String?)

  /**
   * 会议的啸叫状态发生改变
   */
  fun onWhistlingNoiseStatusChange() {}

  /**
   * 成员列表变化
   */
  fun onClientListChange(list: List<AMSDKMeetingClient>, event: AMSDKClientListEvent, onlineCount: Int, offlineCount: Int)

  /**
   * 收到会议频道消息
   */
  fun onChannelMessage(msg: String) {}

  /**
   * 收到会议中的聊天消息
   */
  fun onChatMessage(msg: AMSDKChatMessage, client: AMSDKMeetingClient?) {}

  /**
   * 会议发生错误
   */
  fun onError(code: AMSDKErrorCode, reason: String?)

  /**
   * 参会者状态发生改变
   */
  fun onClientStatusChange(client: AMSDKMeetingClient, event: AMSDKStatusEvent, onlineCount: Int, offlineCount: Int)

  /**
   * Optional hook for each meeting status change the callback forwards; the default ignores it.
   */
  fun onMeetingStatusChange(status: AMSDKMeetingStatus) {}
}
