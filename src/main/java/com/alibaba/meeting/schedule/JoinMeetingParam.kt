/*
 * Input for JoinMeetingUseCase; a null userName falls back to the user's nickname.
 */
package com.alibaba.meeting.schedule

class JoinMeetingParam(val meetingCode: String, val userName: String?, val password: String)
