/*
 * Presenter for the meeting join and cancel screen, whose network results are delivered on the
 * main thread to the attached view and whose subscriptions are all tracked through addDisposable.
 * It keeps the meeting code and uuid the screen was opened with and turns them into a deep-link
 * Intent, which parseData later reads back into a MeetingJoinConfig. checkMeetingUInfo stores the
 * looked-up calendar entry in preCalendarInfo. A later joinMeeting with the same code reuses that
 * entry instead of fetching the schedule again. Every successful join ends in realJoinByDetail,
 * which starts the meeting UI and reports success.
 */
package com.alibaba.meeting.schedule

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.meeting.AliMeetingDetailConfig
import com.alibaba.meeting.AliMeetingJoinConfig
import com.alibaba.meeting.AliMeetingUIManager
import com.alibaba.meeting.createMeetingNetwork
import com.alibaba.meeting.getNetworkConfig
import com.alibaba.meeting.calendar.CalendarItem
import com.alibaba.meeting.schedule.event.CalendarChangeEvent
import com.alibaba.meeting.settings.MeetingSettingConfig
import com.alibaba.meeting.utils.containsEmoji
import com.obravex.baseutil.Platform
import com.obravex.mvp.RxPresenter
import com.obravex.storage.StorageManager
import com.obravex.thanosapiservice.user.IUserService
import com.obravex.uiskeleton.util.ErrorMsgUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.UUID

private const val TAG = "MeetingAction"

/**
 * Extra keys are shared by getPendingIntent and parseData, and every value is stored as a string,
 * with booleans written as "true" or "false".
 */
private const val EXTRA_CODE = "code"
private const val EXTRA_UUID = "uuid"
private const val EXTRA_START_RIGHT_NOW = "rightnow"

private const val EXTRA_PASSWORD = "password"

private const val EXTRA_MUTE_AUDIO = "muteAudio"
private const val EXTRA_CLOSE_CAMERA = "closeCamera"
private const val EXTRA_OPEN_BEAUTY = "openBeauty"

/**
 * Storage key for the nickname last entered by a user who is not logged in.
 */
private const val MEETING_DEFAULT_USER_NAME = "MEETING_DEFAULT_USER_NAME"

class MeetingActionPresenter : RxPresenter<IMeetingActionView>() {

    /**
     * The code is read by getPendingIntent and can be replaced by updateMeetingCode after
     * initParams.
     */
    private var inputMeetingCode: String? = null
    private var inputMeetingUuid: String? = null
    /**
     * This is set by checkMeetingUInfo and compared by meeting code in joinMeeting.
     */
    private var preCalendarInfo: CalendarItem? = null

    /**
     * The service is resolved once, on first use, and the callers below treat a null service as
     * not logged in.
     */
    private val userService by lazy {
        BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java)
    }

    fun initParams(code: String?, meetingUuid: String?) {
        this.inputMeetingCode = code
        this.inputMeetingUuid = meetingUuid
    }
    fun updateMeetingCode(code: String?) {
        this.inputMeetingCode = code
    }

    /**
     * The start flag is always "true", and each boolean is sent as its toString so that parseData
     * can compare it ignoring case: muteAudio = true becomes "true", which parseData reads back as
     * true.
     */
    fun getPendingIntent(
        password: String?,
        muteAudio: Boolean = false,
        closeCamera: Boolean = false,
        openBeautify: Boolean = false
    ): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("alicloudmeeting://meeting/join")
        intent.putExtra(EXTRA_CODE, inputMeetingCode)
        intent.putExtra(EXTRA_UUID, inputMeetingUuid)
        intent.putExtra(EXTRA_PASSWORD, password)
        intent.putExtra(EXTRA_START_RIGHT_NOW, "true")

        intent.putExtra(EXTRA_MUTE_AUDIO, muteAudio.toString())
        intent.putExtra(EXTRA_CLOSE_CAMERA, closeCamera.toString())
        intent.putExtra(EXTRA_OPEN_BEAUTY, openBeautify.toString())

        return intent
    }

    fun isUserLogin(): Boolean {
        return userService?.isLogin() ?: false
    }

    fun cancelMeeting(calendarId: Long, calendarTime: Long) {
        // On success a CalendarChangeEvent carrying the id and time is sent before the view is
        // told, and any error is turned into a message for onFailed.
        addDisposable(createMeetingNetwork(MeetingRepository::class.java).cancelMeeting(getNetworkConfig(), calendarId)
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    //发送事件通知刷新列表
                    BundlePlatform.getBundleContext().sendEvent(CalendarChangeEvent(calendarId, calendarTime, false))

                    view?.onSuccess(MeetingAction.CANCEL)
                }, {
                    view?.onFailed(MeetingAction.CANCEL, ErrorMsgUtil.getErrorMsg(it))
                }))
    }

    fun joinMeeting(context: Context, meetingCode: String?, userName: String?, password: String, muteAudio: Boolean, closeCamera: Boolean, openBeautify: Boolean) {
        // A null code becomes the empty string before the join request and the cache comparison.
        val code = meetingCode ?: ""
        val calendarInfo = this.preCalendarInfo
        val ob =
                if (calendarInfo != null && TextUtils.equals(code, calendarInfo.meetingInfo?.meetingCode)) {
                    JoinMeetingUseCase().execute(JoinMeetingParam(code, userName, password))
                            .map {
                                calendarInfo.meetingInfo = it
                                calendarInfo
                            }
                } else {
                    JoinMeetingUseCase().execute(JoinMeetingParam(code, userName, password))
                            .flatMap {
                                createMeetingNetwork(MeetingRepository::class.java).getScheduleByUuid(getNetworkConfig(), it.meetingUUID)
                                        .map { resp ->
                                            resp.scheduleInfo?.meetingInfo = it
                                            resp.scheduleInfo
                                        }
                            }
                }

        // Results are switched to the main thread because realJoinByDetail launches UI and calls
        // back into the view.
        addDisposable(ob.observeOn(AndroidSchedulers.mainThread()).subscribe({
            //join meeting
            realJoinByDetail(context, it!!, userName, muteAudio, closeCamera, openBeautify)
        }, {
            view?.onFailed(MeetingAction.JOIN, ErrorMsgUtil.getErrorMsg(it))
        }))
    }


    private fun realJoinByDetail(context: Context, detail: CalendarItem, userName: String?, muteAudioDefault: Boolean, closeCameraDefault: Boolean, openBeautifyDefault: Boolean) {
        val userService = BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java)
        // A guest joins with user id "-1" and a new random member uuid on each join. A logged-in
        // user uses the account name, or "-1" if that is null, and the memberUUID from the server.
        val userId = if (userService.isLogin()) {
            userService.getUserAccount() ?: "-1"
        } else {
            "-1"
        }
        val memberUuid = if (userService.isLogin()) {
            detail.meetingInfo.memberUUID
        } else {
            UUID.randomUUID().toString()
        }

        // The camera flag is inverted, so closeCameraDefault = true gives openCameraDefault =
        // false, and secure transport is turned off only when the platform reports a dev build.
        AliMeetingUIManager.joinMeeting(context,
                AliMeetingJoinConfig.Builder()
                        .meetingCode(detail.meetingInfo.meetingCode)
                        .userId(userId)
                        .userName(userName)
                        .meetingDetailConfig(AliMeetingDetailConfig(detail.meetingInfo.clientAppId, detail.meetingInfo.meetingToken, detail.meetingInfo.meetingDomain, detail.meetingInfo.meetingCode, detail.meetingInfo.meetingUUID, memberUuid, null))
                        .openBeautifyDefault(openBeautifyDefault)
                        .securityTransport(!Platform.isDev())
                        .openCameraDefault(!closeCameraDefault)
                        .muteAudioDefault(muteAudioDefault)
                        .setCalendarDetail(detail)
                        .builder()
        )
        view?.onSuccess(MeetingAction.JOIN)
    }

    /**
     * 是否使用上一次输入的默认用户名，此时不显示用户名相关布局，使用上次输入的用户名加入会议
     */
    fun getAvailableUserName(context: Context): String? {
        // A logged-in user gets null, so a stored guest name is only returned while nobody is
        // logged in.
        if (userService?.isLogin() == true) {
            return null
        }

        val storageManager = StorageManager.getInstance(context)
        return storageManager.primaryStorage.getString(MEETING_DEFAULT_USER_NAME, null)
    }

    fun saveDefaultUser(context: Context, defaultUserName: String) {
        val storageManager = StorageManager.getInstance(context)
        // Each call overwrites the stored name, which getAvailableUserName returns later.
        storageManager.primaryStorage.putString(MEETING_DEFAULT_USER_NAME, defaultUserName)
    }

    fun checkMeetingUInfo(meetingUuid: String) {
        // The entry is cached before the view is notified, and both callbacks reach the view only
        // when it also implements IMeetingCalendarQueryView.
        addDisposable(createMeetingNetwork(MeetingRepository::class.java).getScheduleByUuid(getNetworkConfig(), meetingUuid).map { it.scheduleInfo }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            preCalendarInfo = it
            (view as? IMeetingCalendarQueryView)?.onQueryCalendarSuccess(it!!.meetingInfo!!.meetingCode, it)
        }, {
            (view as? IMeetingCalendarQueryView)?.onQueryCalendarFailed(ErrorMsgUtil.getErrorMsg(it))
        }))
    }

    fun canDeleteMeeting(detail: CalendarItem): Boolean {
        val userService = BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java)
        // Deletion is allowed when the current account string equals the entry's account.
        return TextUtils.equals(userService?.getUserAccount(), detail.account)
    }

    /***
     * 检测昵称
     */
    fun checkUserNameIllegal(userName: String): Boolean {
        // A return of true means the name contains emoji and is rejected.
        return containsEmoji(userName)
    }

    companion object {

        /**
         * The defaults come from the stored meeting settings first. An Intent extra overrides a
         * default only when it is present and non-empty.
         */
        internal fun parseData(context: Context, intent: Intent?): MeetingJoinConfig {
            val joinConfig = MeetingJoinConfig()
            //todo 应该使用用户上次的配置
            joinConfig.muteAudio = MeetingSettingConfig.muteAudioDefault(context)
            joinConfig.closeCamera = MeetingSettingConfig.closeCameraDefault(context)
            joinConfig.openBeauty = MeetingSettingConfig.openBeautifyDefault(context)

            if (intent != null) {
                joinConfig.code = intent.getStringExtra(EXTRA_CODE)
                joinConfig.uuid = intent.getStringExtra(EXTRA_UUID)
                // Only "true", ignoring case, starts the meeting at once, so a missing or other
                // value gives false.
                joinConfig.startRightNow = ("true".equals(intent.getStringExtra(EXTRA_START_RIGHT_NOW), ignoreCase = true))
                joinConfig.password = intent.getStringExtra(EXTRA_PASSWORD)

                val muteAudioDefault = intent.getStringExtra(EXTRA_MUTE_AUDIO)
                // An empty string keeps the setting's default, "TRUE" gives true, and "yes" gives
                // false.
                if (!TextUtils.isEmpty(muteAudioDefault)) {
                    joinConfig.muteAudio = ("true".equals(muteAudioDefault, ignoreCase = true))
                }
                val closeCameraDefault = intent.getStringExtra(EXTRA_CLOSE_CAMERA)
                if (!TextUtils.isEmpty(closeCameraDefault)) {
                    joinConfig.closeCamera = ("true".equals(closeCameraDefault, ignoreCase = true))
                }

                val openBeautyDefault = intent.getStringExtra(EXTRA_OPEN_BEAUTY)
                if (!TextUtils.isEmpty(openBeautyDefault)) {
                    joinConfig.openBeauty = ("true".equals(openBeautyDefault, ignoreCase = true))
                }
            }

            // With a null Intent, code, uuid and password keep their MeetingJoinConfig defaults
            // and only the settings values are filled in.
            return joinConfig
        }
    }
}
