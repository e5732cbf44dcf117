/*
 * Plain holder of one user id, a meeting code and a list of user ids.
 */
package com.alibaba.meeting

class AliMeetingBrief(val userId: String, val meetingCode: String, val allUserIds: List<String>)
