/*
 * Collects meeting settings with a fluent builder and turns them into the string-keyed map that
 * AMSDKMeetingManager.joinMeeting takes. Each withX call only stores a value and returns the same
 * builder. build() checks the meeting id and render context, merges every field into the options
 * map under fixed keys, and returns that map. Values put in with withOption land in the map first,
 * so they take precedence over builder fields with the same key unless the option value is null.
 */
package com.obravex.meeting.api

import android.content.Context
import android.text.TextUtils
import com.obravex.meeting.api.logger.AMSDKLoggerPrinter
import com.obravex.meeting.api.render.AMSDKEglBase

/**
 * 配置音视频会议端的媒体信息，开发者在创建会议端前需要先设置该配置信息。
 */
object AMSDKMeetingConfig {

    class Builder(private val appContext: Context, private val meetingId: String) {
        private var speakerEnabled = true
        private var supportVideo = true
        private var cameraOpen = true
        private var receiveVideo = true
        private var muteAudio = false

        private var clientAppId: String? = null
        private var memberUuid: String? = null
        private var userId: String? = null
        private var userName: String? = null

        private var eglBase: AMSDKEglBase? = null
        /**
         * No method here assigns this, the other aecDump fields, receiveVideo, loggerPrinter or
         * clientType, so build() writes their initial values unless withOption already stored a
         * non-null value under the same key.
         */
        private var aecDumpEnabled = false
        private var meetingToken: String? = null
        private var meetingDomain: String? = null
        private var aecDumpFileLimitSize = -1
        private var aecDumpFilePath: String? = null
        private var loggerPrinter: AMSDKLoggerPrinter? = null
        private var clientType: String? = null

        /**
         * Shared by withOption and build(); build() returns this map itself, not a copy.
         */
        private val options = HashMap<String, Any?>()

        private var secureTransport = true

        fun withMemberUuid(uuid: String): Builder {
            this.memberUuid = uuid
            return this
        }

        fun withUserId(userId: String): Builder {
            this.userId = userId
            return this
        }


        /**
         * 设置当前客户端的 AppID
         */
        fun withClientAppId(appId: String): Builder {
            this.clientAppId = appId
            return this
        }


        /**
         * 设置用户名称
         */
        fun withUserName(userName: String?): Builder {
            this.userName = userName
            return this
        }

        /**
         * 是否开启扬声器
         */
        fun withSpeakerEnabled(enabled: Boolean): Builder {
            speakerEnabled = enabled
            return this
        }


        /**
         * 设置摄像头开关
         */
        fun withCameraOpen(cameraOpen: Boolean): Builder {
            this.cameraOpen = cameraOpen
            return this
        }


        /**
         * 设置静音
         */
        fun withMuteAudio(muteAudio: Boolean): Builder {
            this.muteAudio = muteAudio
            return this
        }

        fun withMeetingToken(meetingToken: String): Builder {
            this.meetingToken = meetingToken
            return this
        }

        fun withMeetingDomain(meetingDomain: String): Builder {
            this.meetingDomain = meetingDomain
            return this
        }

        /**
         * 是否支持视频
         */
        fun withSupportVideo(supportVideo: Boolean): Builder {
            this.supportVideo = supportVideo
            return this
        }

        /**
         * 渲染上下文，视频通话时
         */
        fun withEglBase(eglBase: AMSDKEglBase): Builder {
            this.eglBase = eglBase
            return this
        }

        /**
         * A non-null value here wins over the matching builder field. Example:
         * withOption("speakerEnabled", false) yields false even though the field stays true.
         */
        fun withOption(key: String, value: Any?): Builder {
            options[key] = value
            return this
        }

        fun withSecureTransport(secureTransport: Boolean): Builder {
            this.secureTransport = secureTransport
            return this
        }

        /**
         * Throws IllegalArgumentException before any merge, so a failed build leaves the map as
         * withOption left it.
         */
        fun build(): Map<String, Any?> {

            if (TextUtils.isEmpty(meetingId)) {
                throw IllegalArgumentException("meetingUuid is empty, you should set your meetingId first")
            }
            // Required even when supportVideo is false, because the check does not look at that
            // flag.
            if (eglBase == null) {
                throw IllegalArgumentException("you should set your elgBase first")
            }

            putConfigValue("appContext", appContext)
            putConfigValue("userId", userId)
            putConfigValue("eglBase", eglBase)
            putConfigValue("meetingUuid", meetingId)
            putConfigValue("memberUuid", memberUuid)
            putConfigValue("meetingToken", meetingToken)
            putConfigValue("meetingDomain", meetingDomain)
            putConfigValue("speakerEnabled", speakerEnabled)
            putConfigValue("cameraOpen", cameraOpen)
            putConfigValue("supportVideo", supportVideo)
            putConfigValue("receiveVideo", receiveVideo)
            putConfigValue("aecDumpEnabled", aecDumpEnabled)
            putConfigValue("aecDumpFileLimitSize", aecDumpFileLimitSize)
            putConfigValue("aecDumpFilePath", aecDumpFilePath)
            putConfigValue("clientAppId", clientAppId)
            putConfigValue("userName", userName)
            putConfigValue("loggerPrinter", loggerPrinter)
            putConfigValue("muteAudio", muteAudio)
            putConfigValue("ClientType", clientType)
            putConfigValue("secureTransport", secureTransport)

            // Returns the live map. A second build() keeps any key that already holds a non-null
            // value, so setter calls made after the first build, such as withCameraOpen(false), do
            // not change those keys.
            return options
        }


        /**
         * Adds a missing key even when value is null, and replaces an existing key only when it
         * holds null and value is non-null. Example: withOption("userName", null) then
         * withUserName("B") gives B, while withOption("userName", "A") keeps A.
         */
        private fun putConfigValue(key: String, value: Any?) {
            if (!options.containsKey(key)) {
                options[key] = value
            } else {
                if (value != null && options[key] == null) {
                    options[key] = value
                }
            }
        }
    }
}
