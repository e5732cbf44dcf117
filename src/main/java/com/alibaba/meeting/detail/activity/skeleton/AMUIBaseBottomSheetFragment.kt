/*
 * A bottom sheet dialog fragment base that opens its sheet fully expanded and reports create,
 * start and pause to PageTrace. It reports resume, pause and visibility changes to
 * PageTrackService whenever the bundle context supplies one. Subclasses can override the theme,
 * the tracked name and the ignore flag. The fragment's visibility hint is true only if its own
 * hint and every ancestor's hint are true. That combined hint also decides whether
 * showProgressDialog does anything, and onDestroyView dismisses the dialog.
 */
package com.alibaba.meeting.detail.activity.skeleton

import android.app.Dialog
import android.os.Bundle
import android.support.design.R
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.widget.FrameLayout

import com.alibaba.footstone.extension.BundlePlatform
import com.obravex.apiservice.track.PageTrackService
import com.obravex.common.perf.PageTrace
import com.obravex.uikit.widget.fragmentdialog.LoadingDialogFragment

open class AMUIBaseBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * This is created lazily on the first visible showProgressDialog call, then reused for later
     * calls and dismissed with the view.
     */
    private var progressDialog: LoadingDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PageTrace.traceFragmentCreated(getFragmentName())
    }

    override fun onStart() {
        super.onStart()
        var bottomSheet: FrameLayout? = null
        // Only a BottomSheetDialog is searched for the design_bottom_sheet container. If the
        // dialog is another type or the container is not found, the sheet keeps its default state.
        if (dialog is BottomSheetDialog) {
            bottomSheet = (dialog as BottomSheetDialog).getDelegate()?.findViewById(R.id.design_bottom_sheet)
        }
        if (bottomSheet != null) {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            //设置状态
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        PageTrace.traceFragmentStarted(getFragmentName());
    }

    override fun onResume() {
        super.onResume()

        // The service is looked up on every call. When none is registered, the safe call skips
        // tracking without failing.
        val pageTrackService = BundlePlatform.getBundleContext().getGlobalService(PageTrackService::class.java)
        pageTrackService?.onFragmentResume(this, getFragmentName(), isIgnore())
    }

    override fun onPause() {
        super.onPause()
        PageTrace.traceFragmentPaused(getFragmentName())

        val pageTrackService = BundlePlatform.getBundleContext().getGlobalService(PageTrackService::class.java)
        pageTrackService?.onFragmentPause(this, isIgnore())
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        val pageTrackService = BundlePlatform.getBundleContext().getGlobalService(PageTrackService::class.java)
        pageTrackService?.onFragmentVisibleChange(this, isVisibleToUser, getFragmentName(), isIgnore())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The context!! throws if the fragment has no context when the dialog is built. The theme
        // comes from the overridable getSheetTheme.
        return BottomSheetDialog(context!!,
            getSheetTheme()
        )
    }

    open fun getSheetTheme(): Int {
        return com.alibaba.meeting.R.style.AliMeeting_BottomSheet_Custom
    }

    protected fun showProgressDialog(str: String) {
        // This reads the overridden getUserVisibleHint, so it returns before creating the dialog
        // if this fragment or any ancestor is hidden.
        if (!userVisibleHint) {
            return
        }
        if (progressDialog == null) {
            progressDialog = LoadingDialogFragment()
        }
        progressDialog!!.setInfo(str)

        // Showing only when not already added avoids adding the same tagged dialog twice; the
        // text is updated either way.
        if (this.isVisible && !progressDialog!!.isAdded) {
            progressDialog!!.showNow(childFragmentManager, "progress_dialog")
        }
    }

    protected fun dismissDialog() {
        if (null != progressDialog) {
            // The AllowingStateLoss variant lets the dismissal go through even after the
            // fragment's state has been saved.
            progressDialog!!.dismissAllowingStateLoss()
        }
    }

    protected open fun getFragmentName(): String {
        return javaClass.simpleName
    }

    /**
     * 查找父fragment严格遵循父fragment和子fragment的调用时机来获取子fragment可见性时机
     * 逻辑：父fragment代理回调父fragment不可见，子fragment就不可见
     */
    protected open fun parentUserVisibleHint(): Boolean {
        // The walk stops at the first ancestor whose hint is false. With parent true and
        // grandparent false it returns false, and with no parent it returns true.
        var bool = true
        var parentFragment = this.parentFragment
        while (parentFragment != null && bool) {
            bool = parentFragment.userVisibleHint
            if (!bool) {
                break
            }
            parentFragment = parentFragment.parentFragment
        }

        return bool
    }

    override fun getUserVisibleHint(): Boolean {
        // Every tracking callback and showProgressDialog see this combined value, not the
        // fragment's own flag alone.
        return super.getUserVisibleHint() && parentUserVisibleHint()
    }

    protected open fun isIgnore(): Boolean {
        // This value is passed to every PageTrackService callback made by this class.
        return false;
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissing here keeps the child progress dialog from outliving this fragment's view.
        dismissDialog()
    }
}
