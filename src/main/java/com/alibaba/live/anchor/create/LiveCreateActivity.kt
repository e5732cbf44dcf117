/*
 * Screen where an anchor enters a subject and an optional password and starts an instant live. Two
 * validity flags, driven by the password switch and the two text watchers, decide whether the
 * create button is enabled. The click handler then checks password length and emoji before handing
 * the values to InstantLivePresenter. The presenter answers through ICreateLiveView: success opens
 * LiveAnchorLoadingActivity with the live UUID and closes this screen, and failure shows a toast
 * and re-enables the button.
 */
package com.alibaba.live.anchor.create

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import com.alibaba.cloudmeeting.live.common.data.LiveDetailData
import com.alibaba.live.anchor.R
import com.alibaba.live.anchor.extra.LiveAnchorLoadingActivity
import com.alibaba.live.anchor.utils.buildLiveAgreement
import com.alibaba.live.anchor.utils.checkContainsEmoji
import com.alibaba.live.anchor.utils.makeWindowFullScreen
import com.obravex.baseutil.utils.KeyboardUtils
import com.obravex.skeleton.observeClick
import com.obravex.uikit.util.StatusBarUtil
import com.obravex.uikit.util.ToastUtils
import com.obravex.uiskeleton.baseui.BaseActivity
import kotlinx.android.synthetic.main.activity_live_create.*

class LiveCreateActivity : BaseActivity(), ICreateLiveView {

    companion object {
        /**
         * Applies only while the password switch is on, and is checked on the trimmed text at
         * click time, not while typing.
         */
        private const val MIN_PASSWORD_LENGTH = 6
    }

    //标题验证
    private var editSubjectValid = true

    //密码验证
    private var editPasswordValid = true

    // Created lazily on first use, which is the attachView call in onCreate; onDestroy passes
    // teardown on to it.
    private val createPresenter: InstantLivePresenter by lazy { InstantLivePresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        makeWindowFullScreen(window)
        setContentView(R.layout.activity_live_create)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        //处理状态栏
        (imgClose.layoutParams as ConstraintLayout.LayoutParams).topMargin = StatusBarUtil.getStatusBarHeight(this)

        //关闭窗口
        imgClose.observeClick {
            finish()
        }

        createPresenter.attachView(this)
        // The switch starts checked, so the password field is shown and the no-password hint is
        // hidden to match.
        txtNoNeedPassword.visibility = View.GONE
        editLivePassword.visibility = View.VISIBLE

        //初始化输入框
        editLivePassword.setText(createPresenter.getDefaultLivePassword())
        // Filters run in order: line breaks are stripped first, then the result is capped at 100
        // characters.
        editLiveSubject.filters = arrayOf(LinebreakInputFilter(), InputFilter.LengthFilter(100))
        editLiveSubject.setText(createPresenter.getDefaultLiveSubject(this))
        // Puts the cursor at the end of the default subject.
        editLiveSubject.setSelection(editLiveSubject.text.length)

        //需要密码
        configSwitchPassword.isChecked = true
        //处理判读协议
        buildLiveAgreement(
                txtLiveAgreementAlert,
                R.string.live_anchor_agreement_alert
        )

        // Turning the switch on works out password validity again from the current text, since the
        // password watcher ignores edits while the switch is off. Turning it off makes the
        // password count as valid.
        configSwitchPassword.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                //密码需要校验
                editPasswordValid = !TextUtils.isEmpty(editLivePassword.text.toString())
                //要求密码
                txtNoNeedPassword.visibility = View.GONE
                //密码控件可见
                editLivePassword.visibility = View.VISIBLE
            } else {
                //密码不需要校验
                editPasswordValid = true
                //不需要密码
                txtNoNeedPassword.visibility = View.VISIBLE
                //密码控件不可见
                editLivePassword.visibility = View.GONE
            }
            // The button is enabled only when both flags hold.
            btnCreateLive.isEnabled = editSubjectValid && editPasswordValid
        }

        //创建会议
        btnCreateLive.observeClick {
            //校验密码
            val password = editLivePassword.text.toString().trim()
            // Example: "  12345 " trims to five characters, below six, so a warning is shown and
            // no request is made.
            if (configSwitchPassword.isChecked && password.length < MIN_PASSWORD_LENGTH) {
                ToastUtils.showWarning(this, R.string.live_create_password_warning)
                return@observeClick
            }

            //会訮自定义标题允许字符，不允许包含emoji
            if (editLiveSubject.text.toString().checkContainsEmoji()) {
                // Emoji anywhere in the subject block creation.
                ToastUtils.showWarning(this, R.string.live_create_item_not_support_emoji)
                return@observeClick
            }

            // The button is disabled here and stays disabled until onLiveCreated or onFailed turns
            // it back on.
            startCreateLive()
            createPresenter.createLive(
                    editLiveSubject.text.toString(),
                    editLivePassword.text.toString(),
                    configSwitchPassword.isChecked
            )
        }

        editLivePassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
                // With the switch off, password edits leave editPasswordValid at the true set by
                // the switch listener.
                if (!configSwitchPassword.isChecked) {
                    return
                }
                if (TextUtils.isEmpty(s)) {
                    invokePasswordWarning(true)
                    editPasswordValid = false

                    btnCreateLive.isEnabled = false
                } else {
                    invokePasswordWarning(false)
                    editPasswordValid = true

                    // The password is now non-empty, so the button follows the subject flag alone.
                    btnCreateLive.isEnabled = editSubjectValid
                }
            }
        })

        editLiveSubject.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
                // Only emptiness is checked here; emoji and length are handled by the click
                // handler and the input filters.
                if (TextUtils.isEmpty(s)) {
                    editSubjectValid = false
                    btnCreateLive.isEnabled = false
                } else {
                    editSubjectValid = true
                    btnCreateLive.isEnabled = editPasswordValid
                }
            }
        })

        rootView.setOnClickListener {
            // Tapping the root view hides the soft keyboard.
            KeyboardUtils.hideKeyboard(this, rootView)
        }
    }

    private fun invokePasswordWarning(warning: Boolean) {
    }

    private fun startCreateLive() {
        btnCreateLive.isEnabled = false
        btnCreateLive.startLoading()
    }

    override fun onLiveCreated(detail: LiveDetailData) {
        // The button is restored before the loading screen opens with the live UUID. finish then
        // closes this form.
        btnCreateLive.isEnabled = true
        btnCreateLive.stopLoading()

        startActivity(
                Intent(this, LiveAnchorLoadingActivity::class.java)
                        .putExtra("liveUUID", detail.getLiveUUID())
        )
        finish()
    }

    override fun onLiveJoined() {
        finish()
    }

    // The button is re-enabled so the same form can be submitted again.
    override fun onFailed(msg: String) {
        ToastUtils.showError(this, msg)
        btnCreateLive.isEnabled = true
        btnCreateLive.stopLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        createPresenter.onDestroy()
    }

    // Removes line breaks from the entered text
    class LinebreakInputFilter: InputFilter {
        /**
         * Returning null keeps the typed text as it is. Otherwise the text with every newline
         * removed replaces it. Example: pasting "a\nb" inserts "ab".
         */
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            return if(source==null){
                null
            } else {
                source.toString().run {
                    if(contains("\n"))replace("\n","") else null
                }
            }
        }
    }

}
