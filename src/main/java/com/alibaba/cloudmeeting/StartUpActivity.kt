/*
 * Gates launch on a stored privacy agreement. Once the user has agreed, they go to the home route
 * if logged in, or to the guest guide otherwise. Until then, a non-cancelable dialog shows the
 * policy, and its links open through the bundle router. The agree button writes the flag that
 * isPrivacyAgreed reads on later launches, and every exit path finishes this activity.
 */
package com.alibaba.cloudmeeting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.alibaba.cloudmeeting.login.GuestGuideActivity
import com.alibaba.cloudmeeting.login.ThanosLoginManager
import com.alibaba.footstone.extension.BundlePlatform
import com.obravex.thanosapiservice.user.IUserService
import com.obravex.uiskeleton.baseui.BaseActivity
import com.obravex.uiskeleton.baseui.BaseDialogFragment

class StartUpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isPrivacyAgreed(this)) {
            val userService = BundlePlatform.getBundleContext().getGlobalService(IUserService::class.java)
            // A missing user service is treated the same as being logged out.
            if (userService != null && userService.isLogin()) {
                BundlePlatform.getBundleContext().router(this, "home")
                ThanosLoginManager.getInstance().sendLoginEvent(true)
            } else {
                startActivity(Intent(this, GuestGuideActivity::class.java))
            }
            finish()
        } else {
            setContentView(R.layout.activity_start_up)
            supportFragmentManager.beginTransaction().add(PrivacyAgreeFragment(), "privacyAgree").commit()
        }
    }

    /**
     * Shows the privacy text with rewritten links and the agree and disagree buttons; it cannot be
     * dismissed by back press or an outside touch.
     */
    class PrivacyAgreeFragment : BaseDialogFragment() {
        // 重写onCreateView来加载自定义的布局
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val view = inflater.inflate(R.layout.fragment_start_up_privacy_agreement, container, false)
            val html = view.context.getString(R.string.setting_privacy_entry_content1)
            val spanned = Html.fromHtml(html)
            val spannableStringBuilder = SpannableStringBuilder(spanned)
            // Offsets come from the original spanned text: the builder holds the same characters
            // but loses a span's position once that span is removed from it.
            val urlSpans = spanned.getSpans(0, spanned.length, URLSpan::class.java)
            for (urlSpan in urlSpans) {
                spannableStringBuilder.removeSpan(urlSpan)
                val url = urlSpan.url
                // Each link keeps its range but is opened through the bundle router instead of as
                // a plain URL span.
                spannableStringBuilder.setSpan(MyURLSpan(url, view.findViewById(R.id.privacyContent1)), spanned.getSpanStart(urlSpan), spanned.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            view.findViewById<TextView>(R.id.privacyContent1).text = spannableStringBuilder
            // Without LinkMovementMethod the TextView would not pass taps to the clickable spans.
            view.findViewById<TextView>(R.id.privacyContent1).movementMethod = LinkMovementMethod.getInstance()

            view.findViewById<TextView>(R.id.btnDisAgree)
                    .setOnClickListener {
                        activity?.finish()
                    }

            view.findViewById<TextView>(R.id.btnAgree)
                    .setOnClickListener {
                        activity?.let {
                            // apply() updates the in-memory preferences at once, so
                            // isPrivacyAgreed sees true even before the disk write ends.
                            it.getSharedPreferences(PREF_GROUP_APP, Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean(PREF_PRIVACY_AGREED, true)
                                    .apply()
                            startActivity(Intent(it, GuestGuideActivity::class.java))
                            it.finish()
                        }
                    }
            isCancelable = false

            dialog?.let { dialog ->
                dialog.setCanceledOnTouchOutside(false)
                dialog.window?.let { window ->
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    }
                }

            }
            return view
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // setStyle has to run before the dialog is created, which is why it is called in
            // onCreate rather than onCreateView.
            setStyle(STYLE_NO_FRAME, R.style.Dialog_Theme)
        }

    }

    /**
     * Colors the link theme_light without underline and, on tap, passes the stored URL to the
     * bundle router with the tapped view's context; the TextView only supplies resources for the
     * color.
     */
    class MyURLSpan(private val mUrl: String, private val tv: TextView) : ClickableSpan() {

        override fun updateDrawState(ds: TextPaint) {
            ds.color = tv.context.resources.getColor(R.color.theme_light)
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            BundlePlatform.getBundleContext().router(widget.context, mUrl)
        }
    }

    companion object {
        private const val PREF_GROUP_APP = "appStartUp"
        private const val PREF_PRIVACY_AGREED = "privacyAgreed"

        @JvmStatic
        fun isPrivacyAgreed(activity: Activity): Boolean {
            // Defaults to false, so on a fresh install, or after app data is cleared, the privacy
            // dialog is shown.
            return activity.getSharedPreferences(PREF_GROUP_APP, Context.MODE_PRIVATE)
                    .getBoolean(PREF_PRIVACY_AGREED, false)
        }
    }
}
