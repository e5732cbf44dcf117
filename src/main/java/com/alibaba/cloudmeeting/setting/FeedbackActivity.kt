/*
 * Collects a feedback text and a category, then posts them to a feedback endpoint. Tapping the
 * category row opens FeedbackCategorySelectActivity with the current code. A RESULT_OK reply
 * stores the chosen code in categoryCode and relabels the row. A text watcher keeps a character
 * counter in sync with the input. The title bar's next action validates the trimmed text and sends
 * a form-encoded request through Retrofit and RxJava. The request is subscribed on the IO
 * scheduler and handled on the main thread. Its subscription is held in submitDisposables and
 * cleared in onDestroy.
 */
package com.alibaba.cloudmeeting.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.alibaba.cloudmeeting.R
import com.alibaba.cloudmeeting.utils.AppConfigs
import com.alibaba.footstone.extension.BundlePlatform
import com.obravex.network.Network
import com.obravex.thanosapiservice.user.IUserService
import com.obravex.uikit.util.StatusBarUtil
import com.obravex.uikit.util.ToastUtils
import com.obravex.uikit.widget.StandardTitleBar
import com.obravex.uiskeleton.baseui.BaseActivity
import com.obravex.uiskeleton.util.ErrorMsgUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_setting_feadback.*
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class FeedbackActivity : BaseActivity() {

    companion object {
        /**
         * Only feeds the counter label and its colour switch; for example, 500 characters shows
         * "500/500" in the warning colour.
         */
        private const val MAX_INPUT_NUM = 500       // 最大输入数目
        private val INPUT_NUM_NORMAL_COLOR = Color.parseColor("#661F3858")            // 输入文字数目的字体颜色
        /**
         * Request code given to startActivityForResult when opening the category picker.
         */
        private const val REQUEST_CATEGORY = 112              // 请求选择反馈分类

        /**
         * The same key carries the current code to the picker and the chosen code back from it.
         */
        const val EXTRA_CATEGORY = "category"       // 分类字段
    }

    /**
     * Starts at 0, which equals FeedBackCategory.SUGGESTION. The row still shows the tip text
     * until a choice is returned, yet 0 is what gets submitted as questionType.
     */
    private var categoryCode = 0            // 分类的代码

    /**
     * Holds the submit subscription so onDestroy can dispose it, which stops the success or error
     * callbacks from toasting or calling finish on a destroyed activity.
     */
    private val submitDisposables = CompositeDisposable()

    /**
     * Activity创建
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_feadback)

        StatusBarUtil.setColor(this, this.resources.getColor(R.color.status_bar), 0)

        titleBar.setNextActionText(getString(R.string.setting_feedback_commit))               // 下一步的文字
        // Back and back-text close the page without submitting; the next action runs validation
        // and then the request.
        titleBar.setOnActionListener(object : StandardTitleBar.OnActionListener {
            override fun onActionClicked(v: View?, code: Int) {
                when (code) {
                    StandardTitleBar.VIEW_TYPE_BACK, StandardTitleBar.VIEW_TYPE_BACKTEXT -> finish() // 退出页面
                    StandardTitleBar.VIEW_TYPE_NEXT -> checkAndSubmitFeedback() // 提交反馈
                }
            }
        })
        inputClassify.findViewById<TextView>(R.id.itemTitle).setText(R.string.setting_feedback_issue_category_title)                                                     // 输入框标题
        // The row starts grey at 16sp with the tip text; updateCategoryInfo later replaces only
        // the text, not the colour or size.
        inputClassify.findViewById<TextView>(R.id.itemContent).setTextColor(Color.parseColor("#4B1F3858"))               // 输入框内容颜色
        inputClassify.findViewById<TextView>(R.id.itemContent).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)              // 将字大小改成 16SP
        inputClassify.findViewById<TextView>(R.id.itemContent).setText(R.string.setting_feedback_issue_category_tips)
        inputClassify.setOnClickListener(object : View.OnClickListener {                    // 点击事件，
            override fun onClick(v: View?) {
                val intent = Intent(this@FeedbackActivity, FeedbackCategorySelectActivity::class.java)
                // Passes the current code so the picker can show the check mark on the current
                // choice.
                intent.putExtra(EXTRA_CATEGORY, categoryCode)
                startActivityForResult(intent, REQUEST_CATEGORY)
            }
        })
        editIssue.addTextChangedListener(object : TextWatcher {                             // 监听编辑区的状态
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // s is the whole new text, so the counter reflects the full length; for example,
                // 37 characters gives "37/500".
                val textCount = s?.length ?: 0
                txtInputNum.text = "$textCount/$MAX_INPUT_NUM"
                // Uses >=, so the warning colour already appears at exactly 500 characters.
                if (textCount >= MAX_INPUT_NUM) {
                    txtInputNum.setTextColor(resources.getColor(R.color.color_text_warning))
                } else {
                    txtInputNum.setTextColor(INPUT_NUM_NORMAL_COLOR)
                }
            }
        })
    }

    /**
     * 更新分类的提示信息
     */
    private fun updateCategoryInfo() {
        // Maps each known code to its label; any other value falls back to the tip text.
        when (categoryCode) {
            FeedBackCategory.SUGGESTION -> inputClassify.findViewById<TextView>(R.id.itemContent).setText(R.string.feedback_category_suggestion)
            FeedBackCategory.ISSUE -> inputClassify.findViewById<TextView>(R.id.itemContent).setText(R.string.feedback_category_issue)
            FeedBackCategory.REQUIREMENT -> inputClassify.findViewById<TextView>(R.id.itemContent).setText(R.string.feedback_category_requirement)
            else -> inputClassify.findViewById<TextView>(R.id.itemContent).setText(R.string.setting_feedback_issue_category_tips)
        }
    }

    /**
     * 收到子程序的反馈
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, for example one closed with back, leaves the category and label
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            // Null data keeps the current code; a reply without the extra yields 0, the suggestion
            // code.
            categoryCode = data?.getIntExtra(EXTRA_CATEGORY, 0) ?: categoryCode
            updateCategoryInfo()
        }
    }

    /**
     * 检查反馈内容是否有效, 然后进行提交
     */
    private fun checkAndSubmitFeedback() {
        // Trimmed first so surrounding whitespace does not count; "   abc   " becomes "abc",
        // length 3.
        val content = editIssue.text.toString().trim()
        // Anything under 10 characters after trimming is rejected with the same toast as empty
        // input, and no request is sent.
        if (TextUtils.isEmpty(content) || content.length < 10) {
            ToastUtils.showToastRes(this, R.string.setting_feedback_content_is_empty)
        } else {
            // The user's email and mobile come from this service; if userInfo is null, both are
            // passed as null.
            val userService = BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java)
            // The versionType string depends only on AppConfigs.isOverSea().
            var versionType = if (AppConfigs.isOverSea()) {
                "meetingOverseas"
            } else {
                "meetingCn"
            }

            // A new Retrofit proxy for FeedbackRepository is created on every submit.
            val repository = Network.getRetrofit("Meeting").create(FeedbackRepository::class.java)
            // Besides the user fields and versionType, the grade, appType, productType and subject
            // are fixed strings. The trimmed content goes into the "context" field and
            // categoryCode into "questionType".
            repository.submit(
                    userService.userInfo?.email,
                    userService.userInfo?.mobile,
                    "5",
                    "android",
                    versionType,
                    "0",
                    "AppFeedback",
                    content,
                    categoryCode
            ).subscribeOn(Schedulers.io())
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(object : Observer<String> {
                 override fun onSubscribe(d: Disposable) {
                     submitDisposables.add(d)
                 }

                 // Any emitted string counts as success; the response body is not inspected before
                 // the toast and finish.
                 override fun onNext(t: String) {
                     ToastUtils.showToast(this@FeedbackActivity, getString(R.string.setting_feedback_submit_success_tips)) //反馈成功
                     finish()
                 }

                 // On failure the page stays open with the text intact, so the user can press the
                 // next action again.
                 override fun onError(e: Throwable) {
                     ToastUtils.showToast(this@FeedbackActivity, ErrorMsgUtil.getErrorMsg(e))
                 }

                 override fun onComplete() {
                 }
            })
        }
    }

    override fun onDestroy() {
        // Disposes any in-flight submission before the base class tears down.
        submitDisposables.clear()
        super.onDestroy()
    }

    /**
     * 反馈接口
     */
    private interface FeedbackRepository {

        /**
         * POSTs the form-encoded fields and expects the response body as a String.
         */
        @POST("/feedback/addFeedback")
        @FormUrlEncoded
        fun submit(@Field("email") email: String?,
                   @Field("mobile") mobile: String?,
                   @Field("grade") grade: String,
                   @Field("appType") appType: String,
                   @Field("versionType") versionType: String,
                   @Field("productType") productType: String,
                   @Field("subject") subject: String?,
                   @Field("context") context: String?,
                   @Field("questionType") questionType: Int
        ): Observable<String>
    }
}
