/*
 * Collects the options for joining a meeting in a mutable Builder and freezes them into a
 * Serializable AliMeetingJoinConfig. Callers chain the Builder setters, each of which stores one
 * value and returns the same Builder, and then call builder(). builder() passes the Builder to the
 * private constructor, which copies every field once. userId and meetingCode have no defaults and
 * are read with !!, so both must be set before builder(). The other options start from the
 * defaults declared in the Builder, and meetingDetailConfig is the only property that can be
 * reassigned after construction.
 */
package com.alibaba.meeting

import com.alibaba.meeting.calendar.CalendarItem

import java.io.Serializable

/**
 * The constructor is private, so Builder.builder() is the only way to create an instance;
 * serializing one also requires the CalendarItem and AliMeetingDetailConfig it holds to be
 * serializable.
 */
class AliMeetingJoinConfig private constructor(builder: AliMeetingJoinConfig.Builder) : Serializable {

    /**
     * Throws NullPointerException when the config is built if userId was never set; meetingCode on
     * the next line behaves the same way.
     */
    val userId: String = builder.userId!!
    val meetingCode: String = builder.meetingCode!!
    val openCameraDefault: Boolean = builder.openCameraDefault
    val muteAudioDefault: Boolean = builder.muteAudioDefault
    val securityTransport: Boolean = builder.securityTransport
    val useProvidedUserInfo: Boolean = builder.useProvidedUserInfo
    /**
     * A null value here means the meeting details must come from somewhere else, and
     * AliMeetingUIManager.joinMeeting rejects the config if no data source is set either.
     */
    var meetingDetailConfig: AliMeetingDetailConfig? = builder.meetingDetailConfig
    val onlyMasterCanMuteAudio: Boolean = builder.onlyMasterCanMuteAudio
    val onlyMasterCanHangUp: Boolean = builder.onlyMasterCanHangUp
    val showMeetingFinishPage: Boolean = builder.showMeetingFinishPage
    val openSpeakerDefault: Boolean = builder.openSpeakerDefault
    val enableFullScreenHandle: Boolean = builder.enableFullScreenHandle
    val enableVideo: Boolean = builder.enableVideo
    val userName: String? = builder.userName
    val openBeautifyDefault: Boolean = builder.openBeautifyDefault
    val calendarDetail: CalendarItem? = builder.calendarDetail

    /**
     * Fields are internal so the outer constructor can read them. Camera, speaker, full-screen
     * handle, video, beautify and secure transport start on; muted audio, master-only rules,
     * provided user info and the finish page start off.
     */
    class Builder {
        internal var userId: String? = null
        internal var userName: String? = null
        internal var meetingCode: String? = null
        internal var openCameraDefault = true
        internal var openSpeakerDefault = true
        internal var enableFullScreenHandle = true
        internal var enableVideo = true
        internal var openBeautifyDefault = true
        internal var muteAudioDefault: Boolean = false
        internal var securityTransport = true
        internal var meetingDetailConfig: AliMeetingDetailConfig? = null
        internal var useProvidedUserInfo: Boolean = false
        internal var onlyMasterCanMuteAudio: Boolean = false
        internal var onlyMasterCanHangUp: Boolean = false
        internal var showMeetingFinishPage: Boolean = false
        internal var calendarDetail: CalendarItem? = null

        /**
         * Each setter overwrites without any check, so when one is called twice the last value
         * wins.
         */
        fun userId(userId: String): Builder {
            this.userId = userId
            return this
        }

        fun userName(userName: String?): Builder {
            this.userName = userName
            return this
        }

        fun meetingCode(meetingCode: String): Builder {
            this.meetingCode = meetingCode
            return this
        }

        fun openCameraDefault(open: Boolean): Builder {
            this.openCameraDefault = open
            return this
        }

        /**
         * This setter assigns enableFullScreenHandle, and its name is spelled differently from
         * that field.
         */
        fun enableFullScreenHanlde(enable: Boolean): Builder {
            this.enableFullScreenHandle = enable
            return this
        }

        fun muteAudioDefault(mute: Boolean): Builder {
            this.muteAudioDefault = mute
            return this
        }

        fun onlyMasterCanMuteAudio(only: Boolean): Builder {
            this.onlyMasterCanMuteAudio = only
            return this
        }

        fun onlyMasterCanHangUp(only: Boolean): Builder {
            this.onlyMasterCanHangUp = only
            return this
        }

        /**
         * The parameter is non-null, so once calendarDetail is set it cannot be cleared back to
         * null on this Builder.
         */
        fun setCalendarDetail(detail: CalendarItem): Builder {
            this.calendarDetail = detail
            return this
        }

        fun securityTransport(security: Boolean): Builder {
            this.securityTransport = security
            return this
        }

        fun useProvidedUserInfo(useProvided: Boolean): Builder {
            this.useProvidedUserInfo = useProvided
            return this
        }

        /**
         * 设置是否启用视频
         * @param enable   是否启用视频
         */
        fun enableVideo(enable: Boolean): Builder {
            this.enableVideo = enable
            return this
        }

        fun showMeetingFinishPage(show: Boolean): Builder {
            this.showMeetingFinishPage = show
            return this
        }

        /**
         * 设置成员上线后是否默认开启扬声器
         * @param open   是否默认开启扬声器
         */
        fun openSpeakerDefault(open: Boolean): Builder {
            this.openSpeakerDefault = open
            return this
        }

        fun openBeautifyDefault(open: Boolean): Builder {
            this.openBeautifyDefault = open
            return this
        }

        /**
         * @param meetingAppId   会议appId
         * @param meetingToken   会议token
         * @param meetingDomain  会议域名
         * @param meetingCode    会议code
         * @param meetingUUID    会议UUID
         * @param memberUUID     成员UUID
         */
        fun meetingDetailConfig(meetingAppId: String, meetingToken: String, meetingDomain: String, meetingCode: String, meetingUUID: String, memberUUID: String, rateLink: String? = null): Builder {
            // Builds the detail object from separate strings, and rateLink is null when it is
            // omitted. This meetingCode is stored apart from the Builder's own meetingCode, and
            // nothing checks that the two match.
            this.meetingDetailConfig = AliMeetingDetailConfig(meetingAppId, meetingToken, meetingDomain, meetingCode, meetingUUID, memberUUID, rateLink)
            return this
        }

        /**
         * @param config   会议详情
         */
        fun meetingDetailConfig(config: AliMeetingDetailConfig): Builder {
            // Replaces whatever the other overload set, so whichever overload is called last
            // decides meetingDetailConfig.
            this.meetingDetailConfig = config
            return this
        }


        /**
         * Each call makes a new config from the Builder's current values, and setter calls made
         * later do not change configs that were already built.
         */
        fun builder(): AliMeetingJoinConfig {
            return AliMeetingJoinConfig(this)
        }
    }
}
