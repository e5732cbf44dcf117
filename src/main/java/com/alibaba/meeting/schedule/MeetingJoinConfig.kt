/*
 * Mutable holder for a join request's code, password, uuid, media toggles and start-now flag.
 */
package com.alibaba.meeting.schedule

class MeetingJoinConfig {
    var code: String? = null
    var password: String? = null
    var uuid: String? = null
    var muteAudio: Boolean = false
    var closeCamera: Boolean = false
    var openBeauty: Boolean = false
    var startRightNow: Boolean = false
}
