/*
 * Lets the user pick one of the three feedback categories and returns it to the caller. On start
 * it marks the row whose code arrived under FeedbackActivity.EXTRA_CATEGORY. Tapping a row sets
 * RESULT_OK with that row's code under the same key and finishes. Leaving through the title bar
 * finishes without setting a result, so the caller receives the default cancelled result and keeps
 * its current category.
 */
package com.alibaba.cloudmeeting.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.cloudmeeting.R
import com.obravex.uikit.util.StatusBarUtil
import com.obravex.uikit.widget.StandardTitleBar
import com.obravex.uiskeleton.baseui.BaseActivity
import kotlinx.android.synthetic.main.activity_setting_feadback_category_select.*

class FeedbackCategorySelectActivity : BaseActivity() {

    /**
     * 页面初始化
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_feadback_category_select)

        StatusBarUtil.setColor(this, this.resources.getColor(R.color.status_bar), 0)

        // Back finishes without setResult, so FeedbackActivity's RESULT_OK check skips updating
        // its category.
        titleBar.setOnActionListener(object : StandardTitleBar.OnActionListener {        // 标题
            override fun onActionClicked(v: View?, code: Int) {
                when (code) {
                    StandardTitleBar.VIEW_TYPE_BACK, StandardTitleBar.VIEW_TYPE_BACKTEXT -> {
                        finish()
                    }
                }
            }
        })
        // A missing extra defaults to SUGGESTION. An unknown code hits the empty else branch,
        // leaving the check marks as the layout defines them.
        when (intent.getIntExtra(FeedbackActivity.EXTRA_CATEGORY, FeedBackCategory.SUGGESTION)) {
            FeedBackCategory.SUGGESTION -> {
                // INVISIBLE rather than GONE keeps each row's check-mark space, so rows do not
                // shift with the selection.
                suggestSelectCheck.visibility = View.VISIBLE
                issueSelectCheck.visibility = View.INVISIBLE
                requirementSelectCheck.visibility = View.INVISIBLE
            }
            FeedBackCategory.ISSUE -> {
                suggestSelectCheck.visibility = View.INVISIBLE
                issueSelectCheck.visibility = View.VISIBLE
                requirementSelectCheck.visibility = View.INVISIBLE
            }
            FeedBackCategory.REQUIREMENT -> {
                suggestSelectCheck.visibility = View.INVISIBLE
                issueSelectCheck.visibility = View.INVISIBLE
                requirementSelectCheck.visibility = View.VISIBLE
            }
            else -> {
            }
        }
        // 布局选择
        layoutSuggestion.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each row returns its own constant under EXTRA_CATEGORY. RESULT_OK followed by
                // finish delivers it to the caller's onActivityResult.
                var intent = Intent().putExtra(FeedbackActivity.EXTRA_CATEGORY, FeedBackCategory.SUGGESTION)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        layoutIssue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent().putExtra(FeedbackActivity.EXTRA_CATEGORY, FeedBackCategory.ISSUE)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        layoutRequirement.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent().putExtra(FeedbackActivity.EXTRA_CATEGORY, FeedBackCategory.REQUIREMENT)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }
}
