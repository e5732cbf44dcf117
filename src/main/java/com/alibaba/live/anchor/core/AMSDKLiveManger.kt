/*
 * Holds the configuration objects used to join a live session. A builder collects a required user
 * id, optional meeting details and an optional live detail, then produces a serializable join
 * config. The meeting details are grouped in a serializable data class whose string fields default
 * to empty.
 */
package com.alibaba.live.anchor.core

import com.alibaba.cloudmeeting.live.common.data.LiveDetailData
import java.io.Serializable

object AMSDKLiveManger {

    class AliLiveJoinConfig private constructor(builder: Builder) : Serializable {
        /**
         * Throws NullPointerException when the config is built if userId(...) was never called on
         * the builder.
         */
        val userId: String = builder.userId!!
        var meetingDetailConfig: AliLiveDetailConfig? = builder.meetingDetailConfig
        var liveDetail: LiveDetailData? = builder.liveDetail

        class Builder {
            internal var userId: String? = null
            internal var meetingDetailConfig: AliLiveDetailConfig? = null
            internal var liveDetail: LiveDetailData? = null

            fun userId(userId: String) = apply { this.userId = userId }

            /**
             * Wraps the separate meeting fields into a new AliLiveDetailConfig, replacing any
             * earlier one. rateLink may be omitted and then stays null.
             */
            fun meetingDetailConfig(
                meetingAppId: String,
                meetingToken: String,
                meetingDomain: String,
                meetingUUID: String,
                memberUUID: String,
                rateLink: String? = null
            ) = apply {
                this.meetingDetailConfig =
                    AliLiveDetailConfig(meetingAppId, meetingToken, meetingDomain, meetingUUID, memberUUID, rateLink)
            }

            fun meetingDetailConfig(config: AliLiveDetailConfig) = apply {
                this.meetingDetailConfig = config
            }

            fun liveDetail(liveDetail: LiveDetailData) = apply {
                this.liveDetail = liveDetail
            }

            /**
             * Call this last. It copies the builder's current values into a new config.
             */
            fun builder(): AliLiveJoinConfig {
                return AliLiveJoinConfig(this)
            }
        }
    }

    data class AliLiveDetailConfig(
        val meetingAppId: String = "",
        val meetingToken: String = "",
        val meetingDomain: String = "",
        val meetingUUID: String = "",
        val memberUUID: String = "",
        val rateLink: String? = null
    ) : Serializable
}
