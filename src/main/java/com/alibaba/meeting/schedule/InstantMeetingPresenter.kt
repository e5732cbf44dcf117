/*
 * Creates an instant meeting through the network repository and joins meetings, reporting each
 * stage to an ICreateMeetingView. createMeeting sends the schedule request, announces the new
 * calendar entry with a CalendarChangeEvent and then hands the item to the view. joinMeeting takes
 * a CalendarItem such as that one, fetches entry credentials through JoinMeetingUseCase, copies
 * them onto the item's meetingInfo and only then launches the meeting UI in realJoinMeeting.
 * Subscriptions are registered with addDisposable, and the view is read through a nullable
 * reference when each callback runs.
 */
package com.alibaba.meeting.schedule

import android.content.Context
import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.meeting.AliMeetingDetailConfig
import com.alibaba.meeting.AliMeetingJoinConfig
import com.alibaba.meeting.AliMeetingUIManager
import com.alibaba.meeting.calendar.CalendarItem
import com.alibaba.meeting.createMeetingNetwork
import com.alibaba.meeting.getNetworkConfig
import com.alibaba.meeting.schedule.event.CalendarChangeEvent
import com.alibaba.meeting.settings.MeetingSettingConfig
import com.alibaba.meeting.utils.checkCalendarMeetingDetailValidate
import com.alibaba.meeting.utils.createRandomPassword
import com.obravex.baseutil.Platform
import com.obravex.mvp.RxPresenter
import com.obravex.thanosapiservice.user.IUserService
import com.obravex.uiskeleton.util.ErrorMsgUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.TimeZone

class InstantMeetingPresenter : RxPresenter<ICreateMeetingView>() {

    /**
     * Built on first use, so a presenter that only creates meetings never constructs it.
     */
    private val joinUseCase: JoinMeetingUseCase by lazy { JoinMeetingUseCase() }

    fun createMeeting(
        meetingName: String
    ) {
        // Arguments are positional: 0, the current time as start, the device's default time zone
        // id, true and a newly generated random password, so every call gets a fresh password;
        // results are observed on the main thread so view callbacks run on it.
        addDisposable(
            createMeetingNetwork(MeetingRepository::class.java)
                .scheduleInstantMeeting(
                    getNetworkConfig(),
                    0,
                    meetingName,
                    System.currentTimeMillis(),
                    TimeZone.getDefault().id,
                    true,
                    createRandomPassword()
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The response's scheduleInfo is checked before anything is announced or
                    // shown.
                    val detail = it.scheduleInfo
                    if (checkCalendarMeetingDetailValidate(detail)) {
                        // The calendar change event goes out before the view is told, carrying the
                        // calendar id, begin date and true.
                        BundlePlatform.getBundleContext()
                            .sendEvent(
                                CalendarChangeEvent(
                                    detail!!.calendarId,
                                    detail.beginDate,
                                    true
                                )
                            )
                        // If no view is attached at this point, the result is dropped without
                        // notice.
                        this.view?.onMeetingCreated(detail)
                    } else {
                        // A failed check reports this fixed message instead of an item.
                        this.view?.onFailed("meeting detail is empty")
                    }
                }, {
                    // Request errors reach the view as a display message built by ErrorMsgUtil.
                    this.view?.onFailed(ErrorMsgUtil.getErrorMsg(it))
                })
        )
    }

    fun joinMeeting(
        context: Context,
        detail: CalendarItem
    ) {
        // No user name is passed, so JoinMeetingUseCase falls back to the signed-in user's
        // nickname; the item's code and password are sent as they are.
        addDisposable(
            joinUseCase.execute(
                JoinMeetingParam(
                    detail.meetingInfo.meetingCode,
                    null,
                    detail.password
                )
            ).subscribe({ entry ->
                detail.meetingInfo.clientAppId = entry.clientAppId
                // These assignments, with clientAppId above, overwrite the caller's meetingInfo in
                // place, so the same CalendarItem carries the new token and ids afterward.
                detail.meetingInfo.meetingCode = entry.meetingCode
                detail.meetingInfo.meetingDomain = entry.meetingDomain
                detail.meetingInfo.meetingToken = entry.meetingToken
                detail.meetingInfo.memberUUID = entry.memberUUID
                detail.meetingInfo.meetingUUID = entry.meetingUUID

                // This must follow the copying, because realJoinMeeting reads the credentials back
                // from meetingInfo.
                realJoinMeeting(context, detail)
            }, {
                // A failed entry request stops here and the meeting UI is never opened.
                this.view?.onFailed(ErrorMsgUtil.getErrorMsg(it))
            })
        )
    }

    /**
     * Builds the join config from the signed-in user, the stored meeting settings and the
     * credentials on meetingInfo, then passes it to AliMeetingUIManager.
     */
    private fun realJoinMeeting(
        context: Context,
        detail: CalendarItem
    ) {
        val userService =
            BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java)
        val userId = userService?.userAccount
        val userName = userService.userInfo?.nickName

        // The camera setting is inverted, so a stored close-camera-by-default of true gives
        // openCameraDefault false; securityTransport is on unless Platform reports a dev build.
        AliMeetingUIManager.joinMeeting(
            context, AliMeetingJoinConfig
                .Builder()
                .meetingCode(detail.meetingInfo?.meetingCode ?: "")
                .userId(userId!!)
                .muteAudioDefault(MeetingSettingConfig.muteAudioDefault(context))
                .openCameraDefault(!MeetingSettingConfig.closeCameraDefault(context))
                .openBeautifyDefault(MeetingSettingConfig.openBeautifyDefault(context))
                .userName(userName)
                .meetingDetailConfig(
                    AliMeetingDetailConfig(
                        detail.meetingInfo.clientAppId,
                        detail.meetingInfo.meetingToken,
                        detail.meetingInfo.meetingDomain,
                        detail.meetingInfo.meetingCode,
                        detail.meetingInfo.meetingUUID,
                        detail.meetingInfo.memberUUID,
                        null
                    )
                )
                .securityTransport(!Platform.isDev())
                .setCalendarDetail(detail)
                .builder()
        )

        // Fires as soon as AliMeetingUIManager.joinMeeting returns, without waiting for any later
        // meeting state.
        this.view?.onMeetingJoined()
    }
}
