/*
 * Holds the start time, end time and time zone of a meeting being created or edited, and sends
 * them to the meeting repository. A non-null actionDetail switches every method into modify mode,
 * where stored values replace the generated defaults. The view is expected to call
 * initScheduleCalendar first, then adjust times through the update methods, and finally call
 * execute. Each request is observed on the Android main thread. On a valid response it broadcasts
 * a CalendarChangeEvent and calls the view's onSuccess; otherwise it calls onFailed.
 */
package com.alibaba.meeting.schedule

import android.content.Context
import android.text.TextUtils

import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.meeting.R
import com.alibaba.meeting.calendar.CalendarItem
import com.alibaba.meeting.createMeetingNetwork
import com.alibaba.meeting.getNetworkConfig
import com.alibaba.meeting.list.core.CalendarFormat
import com.alibaba.meeting.schedule.event.CalendarChangeEvent
import com.alibaba.meeting.utils.checkCalendarMeetingDetailValidate
import com.alibaba.meeting.utils.createRandomPassword
import com.obravex.mvp.RxPresenter
import com.obravex.thanosapiservice.user.IUserService
import com.obravex.uiskeleton.util.ErrorMsgUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class ScheduleOrModifyMeetingPresenter(private val actionDetail: CalendarItem?) :
    RxPresenter<IScheduleMeetingView>() {

    companion object {
        private const val TAG = "MeetingScheduleOrModify"
        /**
         * 30 minutes is 1,800,000 ms. It is the default length of a new meeting and the gap used
         * to restore ordering when one end of the range is moved past the other.
         */
        private const val DEFAULT_MEETING_ELAPSED_TIME = 30 * 60 * 1000L //默认的会议时长，单位为毫秒
    }

    internal val startCalendar: Calendar = Calendar.getInstance()
    internal val endCalendar: Calendar = Calendar.getInstance()
    internal var timeZone: TimeZone = TimeZone.getDefault()
    /**
     * Cached on first use. updateTimeZone later sets its zone, so the default time strings are
     * formatted in the meeting's zone.
     */
    private val simpleDateFormat: SimpleDateFormat by lazy {
        CalendarFormat.scheduleDateFormat
    }
    /**
     * Generated when the presenter is built and returned by getMeetingPassword only in create
     * mode.
     */
    private var meetingPassword: String? = createRandomPassword()
    private var enableMeetingPassword = true

    fun isModifyMode(): Boolean = null != actionDetail

    fun initScheduleCalendar() {
        if (null == actionDetail) {
            startCalendar.timeInMillis = System.currentTimeMillis()
            endCalendar.timeInMillis = System.currentTimeMillis() + DEFAULT_MEETING_ELAPSED_TIME
        } else {
            startCalendar.timeInMillis = actionDetail.beginDate
            endCalendar.timeInMillis = actionDetail.endDate
            // Java's TimeZone.getTimeZone falls back to GMT for an unrecognised id.
            updateTimeZone(TimeZone.getTimeZone(actionDetail.timeZone))
        }
    }

    fun execute(meetingName: String,
                passwordEnableState: Boolean,
                password: String
    ) {
        //如果开启会议密码直接使用当前的密码，如果关闭了密码直接把密码调整为空
        val passwordValue = when (passwordEnableState) {
            true -> password
            false -> ""
        }
        if (null != actionDetail) { //修改现有的日程
            modifyMeeting(meetingName, actionDetail.calendarId, passwordEnableState, passwordValue)
        } else {  //创建新的日程
            scheduleMeeting(meetingName, passwordEnableState, passwordValue)
        }
    }

    private fun scheduleMeeting(meetingName: String,
                                passwordEnableState: Boolean,
                                password: String
    ) {
        // The duration in whole minutes, truncated: 10:00 to 10:45:30 gives 2,730,000 ms / 60,000
        // = 45.
        val elapsedTime = (endCalendar.timeInMillis - startCalendar.timeInMillis) / (60 * 1000)
        val meetingRepo = createMeetingNetwork(MeetingRepository::class.java)
        val netWorkconfig = getNetworkConfig()
        val disposable = meetingRepo.scheduleMeeting(
                network = netWorkconfig,
                meetingType = 1,
                subject = meetingName,
                beginDate = startCalendar.timeInMillis,
                endDate = endCalendar.timeInMillis,
                keepTime = elapsedTime,
                timeZone = timeZone.id,
                openPasswordFlag = passwordEnableState,
                password = password
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<MeetingScheduleDetailWrapper> {
            val scheduleDetail = it.scheduleInfo
            // Validation runs before the non-null assertion below. A create broadcasts the
            // returned calendarId with the flag set to true.
            if (checkCalendarMeetingDetailValidate(scheduleDetail)) {
                //日历日程创建成功后，发送广播消息
                BundlePlatform.getBundleContext()
                        .sendEvent(CalendarChangeEvent(scheduleDetail!!.calendarId,
                                scheduleDetail.beginDate,
                                true))
                view?.onSuccess(scheduleDetail)
            } else {
                view?.onFailed("meeting detail is empty")
            }
        }, Consumer<Throwable> {
            view?.onFailed(ErrorMsgUtil.getErrorMsg(it))
        })
        // Registered with the presenter so the subscription can be disposed together with its
        // others.
        addDisposable(disposable)
    }

    private fun modifyMeeting(meetingName: String,
                              calendarId: Long,
                              passwordEnableState: Boolean,
                              password: String
    ) {
        val elapsedTime = (endCalendar.timeInMillis - startCalendar.timeInMillis) / (60 * 1000)
        val meetingRepo = createMeetingNetwork(MeetingRepository::class.java)
        val netWorkConfig = getNetworkConfig()
        val disposable = meetingRepo.modifyMeeting(
                network = netWorkConfig,
                id = calendarId,
                subject = meetingName,
                beginDate = startCalendar.timeInMillis,
                endDate = endCalendar.timeInMillis,
                keepTime = elapsedTime,
                timeZone = timeZone.id,
                openPasswordFlag = passwordEnableState,
                password = password
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<MeetingScheduleDetailWrapper> {
            val scheduleDetail = it.scheduleInfo
            // Unlike the create path, the event carries the calendarId passed in, and its flag is
            // false.
            if (checkCalendarMeetingDetailValidate(scheduleDetail)) {
                //日历日程修改成功后，发送广播消息
                BundlePlatform.getBundleContext()
                        .sendEvent(CalendarChangeEvent(calendarId,
                                scheduleDetail!!.beginDate,
                                false))
                view?.onSuccess(scheduleDetail)
            } else {
                view?.onFailed("meeting detail is empty")
            }
        }, Consumer<Throwable> {
            view?.onFailed(ErrorMsgUtil.getErrorMsg(it))
        })
        addDisposable(disposable)
    }


    /**
     * 获取日程的主题
     */
    fun getSubjectInfo(context: Context): String {
        // In modify mode the stored subject is returned, or "" if it is null. In create mode a
        // default subject is built from the current user's nickname.
        if (null != actionDetail) {
            return actionDetail.subject ?: ""
        }
        val userService = BundlePlatform.getBundleContext()
                .getGlobalService(IUserService::class.java) as IUserService
        val uerInfo = userService.getUserInfo()
        return context.getString(R.string.meeting_subject_default_content,
                uerInfo?.nickName ?: "")
    }

    /**
     * 读取默认的会议时间
     */
    fun getDefaultStartTime(): String {
        return simpleDateFormat.format(startCalendar.timeInMillis)
    }

    /**
     * 读取默认的会议结束时间
     */
    fun getDefaultEndTime(): String {
        return simpleDateFormat.format(endCalendar.timeInMillis)
    }

    fun getTimeZone(): TimeZone {
        // A copy is returned, so callers cannot change the zone the presenter uses.
        return timeZone.clone() as TimeZone
    }

    fun getMeetingPassword(): String? {
        // Modify mode reads the saved meeting's password instead of the generated one.
        return if (isModifyMode()) {
            actionDetail?.password
        } else {
            meetingPassword
        }
    }

    fun enablePassword(enable: Boolean) {
        this@ScheduleOrModifyMeetingPresenter.enableMeetingPassword = enable
    }

    fun isPasswordEnable(): Boolean {
        return if (isModifyMode()) {
            // In modify mode the password counts as enabled exactly when the stored password is
            // non-empty, and enablePassword has no effect on the result.
            !TextUtils.isEmpty(actionDetail?.password)
        } else {
            enableMeetingPassword
        }
    }

    fun isMeetingPasswordValidate(password: String): Boolean {
        // Length must be 6 to 10 inclusive: "12345" fails and "1234567890" passes.
        val result = if (TextUtils.isEmpty(password)) {
            false
        } else {
            (6 <= password.length && 10 >= password.length)
        }
        return result
    }

    /**
     * 更新日程的开始时间
     */
    fun updateStartTime(calendar: Calendar?) {
        calendar?.run {
            startCalendar.timeInMillis = calendar.timeInMillis
            // If the new start reaches or passes the end, the end moves to start plus 30 minutes.
            // For example, a start of 11:00 against an end of 10:30 gives an end of 11:30.
            // Otherwise the end stays where it was.
            if (endCalendar.timeInMillis <= startCalendar.timeInMillis) {
                endCalendar.timeInMillis = startCalendar.timeInMillis + DEFAULT_MEETING_ELAPSED_TIME
            }
        }
    }

    /**
     * 更新日程的结束时间
     */
    fun updateEndTime(calendar: Calendar?) {
        calendar?.run {
            endCalendar.timeInMillis = calendar.timeInMillis
            // Mirror of updateStartTime: an end at or before the start pulls the start back to 30
            // minutes before the end.
            if (endCalendar.timeInMillis <= startCalendar.timeInMillis) {
                startCalendar.timeInMillis = endCalendar.timeInMillis - DEFAULT_MEETING_ELAPSED_TIME
            }
        }
    }

    fun updateTimeZone(zone: TimeZone) {
        timeZone = zone
        // Keeps the formatted default times in the same zone that execute sends.
        simpleDateFormat.timeZone = timeZone
    }
}
