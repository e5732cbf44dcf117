/*
 * Serves as the SDK entry point that starts the meeting screen after checking that meeting details
 * can be obtained. joinMeeting stores the application context, turns logging on or off from
 * AMUISDKLogger.debuggable() and then launches the meeting. appContext, isOverSea and
 * meetingDataSource are global mutable state, and meetingDataSource must be assigned before
 * joining when the config has no detail config. The nested AliMeetingDataSource interface supplies
 * meeting details and user info asynchronously as RxJava Singles.
 */
package com.alibaba.meeting

import android.content.Context

import com.alibaba.meeting.detail.VideoMeetingDetailActivity
import com.alibaba.meeting.utils.AMUISDKLogger

import io.reactivex.Single

object AliMeetingUIManager {

    /**
     * 全局MeetingApplication上下文
     */
    @JvmStatic
    var appContext: Context? = null

    /**
     * 是否是海外版，true为海外版，false为国内版
     */
    @JvmStatic
    var isOverSea: Boolean = false

    /**
     * SDK版本号
     */
    val sdkVersion: String = "1.0.0"

    /**
     * 提供会议详情信息提供者、及用户信息提供者
     */
    @JvmStatic
    var meetingDataSource: AliMeetingDataSource? = null

    /**
     * 加入会议
     * @param context   必传：上下文
     * @param config    必传：入会配置
     */
    @JvmStatic
    fun joinMeeting(context: Context, config: AliMeetingJoinConfig) {
        // Fails fast unless at least one source of meeting details exists, either the config or
        // the data source; having both is allowed.
        if (config.meetingDetailConfig == null && meetingDataSource == null) {
            throw AliMeetingException("加入会议失败，未设置会议详情，有两种方法提供会议详情，\n" +
                    "1. 通过 AliMeetingJoinConfig.Builder#meetingDetailConfig 提供，适用场景：入会之前已经获取到会议详情信息\n" +
                    "2. 通过实现  AliMeetingUIManager.AliMeetingDataSource#getDetailInfo 接口，进入UI界面后获取，适用场景： 入会之前未获取到相关信息\n")
        }
        // Stores the application context rather than the caller's context, so this global field
        // does not hold on to an Activity; each join overwrites it.
        appContext = context.applicationContext

        // Logging is re-evaluated on every join.
        AMUISDKLogger.enable = AMUISDKLogger.debuggable()
        VideoMeetingDetailActivity.launchMeeting(context, config)
    }


    /**
     * 会议详情以及用户信息提供者，可以用通过实现 句柄接口 为UI部分提供 会议详情 以及 用户信息
     *
     */
    interface AliMeetingDataSource {

        /**
         *  当 AliMeetingJoinConfig.Builder#meetingDetailConfig 没有设置时，调用此方法获取会议详情
         * @param userId    会议UserId
         * @param meetingCode   会议号（会议ID）
         * @return  异步返回会议详情，可以通过 [Single.create] 来发起网络请求
         */
        fun getDetailInfo(userId: String, meetingCode: String): Single<AliMeetingDetailConfig> {
            // The default implementations return an error Single instead of throwing, so an
            // implementer can override only the method it needs, and callers receive the failure
            // through the Single.
            return Single.error(AliMeetingException("AliMeetingDataSource not provided getDetailInfo implementation"))
        }

        /**
         * 当 AliMeetingJoinConfig.Builder#useProvidedUserInfo 设置为true,或者需要获取默认用户信息时，调用此方法
         * @param userId    用户ID
         * @return  异步返回用户信息，可以通过 [Single.create] 来发起网络请求
         */
        fun getUserInfo(userId: List<String>): Single<Map<String, AliMeetingUserInfo>> {
            return Single.error(AliMeetingException("AliMeetingDataSource not provided getUserInfo implementation"))
        }
    }
}
