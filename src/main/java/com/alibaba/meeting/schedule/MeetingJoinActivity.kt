/*
 * Screen for entering a meeting code, display name, password and the audio, camera and beauty
 * toggles, then joining through MeetingActionPresenter. Intent data parsed by the presenter fills
 * the form, may start an immediate join, and may start a schedule lookup by uuid; onNewIntent
 * repeats that setup. The join button is enabled only while two flags set by text watchers are
 * both true. Logged-in users join directly; others have a pending intent registered with the
 * router service and are sent to the login route. Presenter results come back through the view
 * callbacks at the bottom, which dismiss the progress dialog and set isJoinReturned.
 */
package com.alibaba.meeting.schedule

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.MessageQueue
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Button
import com.alibaba.footstone.extension.BundlePlatform
import com.alibaba.meeting.R
import com.alibaba.meeting.calendar.CalendarItem
import com.alibaba.meeting.settings.MeetingSettingConfig
import com.obravex.api.IRouterService
import com.obravex.common.track.Tracker
import com.obravex.thanosapiservice.user.IUserService
import com.obravex.uikit.util.StatusBarUtil
import com.obravex.uikit.util.ToastUtils
import com.obravex.uikit.widget.StandardTitleBar
import com.obravex.uiskeleton.baseui.BaseActivity
import kotlinx.android.synthetic.main.activity_meeting_join.*

class MeetingJoinActivity : BaseActivity(), IMeetingCalendarQueryView {

    // True once the meeting code field holds 9 or more characters; it is combined with
    // isUserNameInput to enable the join button.
    private var isMeetingCodePutCompleted = false
    // True when the name field is non-empty, or forced true for logged-in users whose name field
    // is hidden.
    private var isUserNameInput = false
    // Set by every result callback; the deferred dialog in checkAndRejoin reads it so that no
    // dialog appears after a result has already arrived.
    private var isJoinReturned = false

    private companion object {
        const val TAG = "MeetingJoinPage"
    }
    // Created on first use; attachView in initAndBindView registers this activity to receive its
    // results.
    private val joinPresenter by lazy {
        MeetingActionPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meeting_join)
        // Keeps the keyboard hidden when the page opens, even though the form has text fields.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val statusBarColor = resources.getColor(R.color.status_bar)
        StatusBarUtil.setColor(this, statusBarColor, 0)

        initViewWithIntent(intent)
    }

    private fun initViewWithIntent(intent: Intent?) {
        // The config is parsed first; a possible immediate join runs before the presenter gets the
        // code and uuid and before the form is bound, and the uuid lookup runs last.
        val config = MeetingActionPresenter.parseData(this, intent)
        checkAndRejoin(config, intent)
        joinPresenter.initParams(config.code, config.uuid)
        initAndBindView(config.code, config.password)
        val userService = BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java)
        // The lookup runs only for a non-empty uuid and a logged-in user; onQueryCalendarSuccess
        // and onQueryCalendarFailed both dismiss the dialog shown here.
        if (!(config.uuid.isNullOrEmpty()) && userService != null && userService!!.isLogin) {
            showProgressDialog()
            joinPresenter.checkMeetingUInfo(config.uuid!!)
        }
    }

    private fun initAndBindView(meetingCode: String?, password: String?) {
        configMuteAudio.setTitle(R.string.meeting_config_title_mute_audio)
        configMuteAudio.setConfigChecked(MeetingSettingConfig.muteAudioDefault(this))
        configCloseCamera.setTitle(R.string.meeting_config_title_close_camera)
        configCloseCamera.setConfigChecked(MeetingSettingConfig.closeCameraDefault(this))
        configOpenBeautify.setTitle(R.string.meeting_config_title_open_beautify)
        configOpenBeautify.setConfigChecked(MeetingSettingConfig.openBeautifyDefault(this))
        // Hides the separator under the last of the three toggle rows.
        configOpenBeautify.findViewById<View>(R.id.itemSeparator).visibility = View.GONE
        editPassword.setText(password ?: "")
        editMeetingCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Example: 8 typed characters leave the flag false; the 9th sets it, and the
                // button enables only if the name flag is also true.
                isMeetingCodePutCompleted = (s?.length ?: 0) >= 9
                btnJoinMeeting.isEnabled = isUserNameInput && isMeetingCodePutCompleted
            }

        })
        editUserName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any non-empty text counts; the content of the name is checked only on click,
                // through checkUserNameValidate.
                isUserNameInput = !TextUtils.isEmpty(s)
                btnJoinMeeting.isEnabled = isUserNameInput && isMeetingCodePutCompleted
            }

        })

        titleBar.setOnActionListener { view, actionType ->
            when(actionType) {
                // The back and back-text actions both close the page. Other types are ignored.
                StandardTitleBar.VIEW_TYPE_BACK, StandardTitleBar.VIEW_TYPE_BACKTEXT ->
                    finish()
            }
        }

        joinPresenter.attachView(this)
        // On click: validate the name, save the code and guest name, log the tracker event, then
        // either join directly or, when not logged in, queue a pending intent built from the
        // form's password and toggles and open the login route.
        findViewById<Button>(R.id.btnJoinMeeting).setOnClickListener {
            if (!checkUserNameValidate()) {
                ToastUtils.showToastByRes(this, R.string.meeting_join_user_not_support_emoji)
            } else {
                checkAndSaveUserInfo()
                recordTrackerEvent()
                //通过userService判断isLogin，来决定是否调用login模块
                val userService = BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java)
                if (userService != null && userService!!.isLogin) {
                    showProgressDialog(R.string.meeting_tips_joining_meeting, false)
                    joinPresenter.joinMeeting(
                        this,
                        editMeetingCode.text.toString(), editUserName.text.toString(),
                        editPassword.text.toString(), configMuteAudio.configChecked(), configCloseCamera.configChecked(),
                        configOpenBeautify.configChecked()
                    )
                } else {
                    val routerService = BundlePlatform.getBundleContext().getGlobalService(IRouterService::class.java)
                    if (routerService != null){
                        routerService.addPendingIntent(joinPresenter.getPendingIntent(editPassword.text.toString(), configMuteAudio.configChecked(), configCloseCamera.configChecked(), configOpenBeautify.configChecked()))
                    }
                    BundlePlatform.getBundleContext().router(this@MeetingJoinActivity, "login/enter")
                }

            }
        }

        val isUserLogin = joinPresenter.isUserLogin()
        // Logged-in users need no typed name, so the flag is forced true and the button depends
        // only on the code length.
        if (isUserLogin) {
            isUserNameInput = true
            userNameGroup.visibility = View.GONE
        } else {
            userNameGroup.visibility = View.VISIBLE
            isUserNameInput = false
            // Fills the suggested name once the main thread goes idle; returning false removes the
            // handler after that single run, and setText fires the name watcher so isUserNameInput
            // updates.
            Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
                override fun queueIdle(): Boolean {
                    val name = joinPresenter.getAvailableUserName(this@MeetingJoinActivity) ?: ""
                    editUserName.setText(name)
                    editUserName.setSelection(name.length)
                    return false
                }
            })
        }

        // Only an all-digit code is filled in; setText also fires the code watcher, which sets
        // isMeetingCodePutCompleted.
        if (meetingCode != null && TextUtils.isDigitsOnly(meetingCode)) {
            editMeetingCode.setText(meetingCode)
            Selection.setSelection(editMeetingCode.text, editMeetingCode.text.length)
            if (joinPresenter.isUserLogin()) {
                // Example: a filled-in code of 9 digits enables the button at once for a logged-in
                // user; 6 digits leaves it disabled.
                btnJoinMeeting.isEnabled = meetingCode.length >= 9
            } else {
                // Guests still need a name, so focus moves to the name field.
                editUserName.requestFocus()
            }
        }
    }

    // Reports the form state when joining; the microphone and camera values invert the mute and
    // close toggles, so a checked mute toggle sends microphoneOn as "false".
    private fun recordTrackerEvent() {
        val passwordIsEmpty = editPassword.text.toString() == ""
        val muteAudio = configMuteAudio.configChecked()
        val closeCamera = configCloseCamera.configChecked()
        val openBeauty = configOpenBeautify.configChecked()
        val params = HashMap<String, String>()
        params["password"] = if (passwordIsEmpty) "true" else "false"
        params["microphoneOn"] = if (muteAudio) "false" else "true"
        params["cameraOn"] = if (closeCamera) "false" else "true"
        params["beautyOn"] = if (openBeauty) "true" else "false"
        params["isLogin"] = if (BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java)?.isLogin == true) "true" else "false"
        Tracker.trackPageEventWithParams(pageName, "joinMeeting_join", params)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Re-runs the full setup, so a new intent can fill the form or start another immediate
        // join.
        initViewWithIntent(intent)
    }

    // Joins at once only when the intent asks for it and the code is exactly 9 characters; a
    // 10-character code, for example, falls through and returns false. A logged-in user joins with
    // their nickname and the method returns true; otherwise the incoming intent is queued with the
    // router service, the login route opens, and the method returns false.
    private fun checkAndRejoin(config: MeetingJoinConfig, intent: Intent?): Boolean {
        if (config.startRightNow && !TextUtils.isEmpty(config.code) && config.code!!.length == 9) {
            val userService = BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java)
            if (userService != null && userService!!.isLogin) {
                val userName = if (userService.isLogin) {
                    userService.userInfo?.nickName
                } else
                    joinPresenter.getAvailableUserName(this)
                // Reset before joining so the idle handler below can tell whether a result arrived
                // before the UI went idle; if one did, no dialog is shown.
                isJoinReturned = false
                Looper.myQueue().addIdleHandler(object : MessageQueue.IdleHandler {
                    override fun queueIdle(): Boolean {
                        if (!isJoinReturned) {
                            showProgressDialog(R.string.meeting_tips_joining_meeting, false)
                        }
                        return false
                    }
                })
                joinPresenter.joinMeeting(
                    this, config.code!!, userName, config.password ?: "", config.muteAudio,
                    config.closeCamera,
                    config.openBeauty
                )
                return true
            } else {
                if (intent != null){
                    val routerService = BundlePlatform.getBundleContext().getGlobalService(IRouterService::class.java)
                    if (routerService != null){
                        routerService.addPendingIntent(intent)
                    }
                }
                BundlePlatform.getBundleContext().router(this, "login/enter")
            }
        }
        return false
    }

    private fun checkUserNameValidate(): Boolean {
        // A hidden name field means the user is logged in and no typed name is sent, so there is
        // nothing to check.
        if (editUserName.visibility != View.VISIBLE) {
            return true
        }
        val name = editUserName.text.toString()
        return !joinPresenter.checkUserNameIllegal(name)
    }

    override fun onQueryCalendarSuccess(meetingCode: String, detail: CalendarItem) {
        isJoinReturned = true
        dismissProgressDialog()
        // Fills the code only when the field is empty, so a code the user already typed is kept.
        if (editMeetingCode.text.length == 0) {
            editMeetingCode.setText(meetingCode)
            editMeetingCode.setSelection(meetingCode.length)
        }
    }

    override fun onQueryCalendarFailed(msg: String) {
        isJoinReturned = true
        dismissProgressDialog()
        ToastUtils.showToast(this, msg)
    }

    override fun onSuccess(action: MeetingAction) {
        isJoinReturned = true
        dismissProgressDialog()
        // A successful JOIN keeps this page open; any other action closes it.
        if (action != MeetingAction.JOIN) {
            finish()
        }
    }

    private fun checkAndSaveUserInfo() {
        // Passes the code currently in the field to the presenter; only guests have their typed
        // name saved as the default.
        joinPresenter.updateMeetingCode(editMeetingCode.text.toString())
        if (!joinPresenter.isUserLogin()) {
            joinPresenter.saveDefaultUser(this, editUserName.text.toString())
        }
    }

    override fun onFailed(action: MeetingAction, msg: String) {
        // Shows the presenter's message as a toast; the form is left as it is.
        isJoinReturned = true
        dismissProgressDialog()
        ToastUtils.showToast(this, msg)
    }
}
