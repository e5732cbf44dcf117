/*
 * List changes pass members with an event; status changes pass one member and one category.
 */
package com.obravex.meeting.api.member

/**
 * 会议成员列表与成员状态变化的监听。
 */
interface AMSDKClientStatusChangeListener {
    fun onClientListChange(list: List<AMSDKMeetingClient>, event: AMSDKClientListEvent)

    fun onClientStatusChange(client: AMSDKMeetingClient, event: AMSDKStatusEvent)
}
