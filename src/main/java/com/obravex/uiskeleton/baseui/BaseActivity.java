/*
 * Base activity that, on creation, colours the status bar and reads the theme's close animations.
 * It also shows error tips, toasts, a loading dialog and an alert dialog, and reports page pause
 * and resume to a tracking service. The status-bar height measured in initActivity is later handed
 * to the ErrorTipView, which is built on first use. The loading dialog is one reused
 * LoadingDialogFragment, added under the tag "progress_dialog". Subclasses change what is coloured
 * and tracked by overriding getStatusBarColor, hasFragment, getPageName and getPageProperties.
 */
package com.obravex.uiskeleton.baseui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.apiservice.track.PageTrackService;
import com.obravex.baseutil.Platform;
import com.obravex.baseutil.utils.LanguageUtils;
import com.obravex.common.log.Logger;
import com.obravex.common.track.Tracker;
import com.obravex.uikit.util.DialogHelper;
import com.obravex.uikit.util.StatusBarUtil;
import com.obravex.uikit.util.ToastUtils;
import com.obravex.uikit.widget.ErrorTipView;
import com.obravex.uikit.widget.fragmentdialog.AlertDialogFragment;
import com.obravex.uikit.widget.fragmentdialog.LoadingDialogFragment;
import com.obravex.uiskeleton.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BaseActivity extends AppCompatActivity implements View.OnFocusChangeListener,BaseView,ErrDealView,NamedPage {

    private final static String TAG = BaseActivity.class.getName();


    /**
     * 统一的异常提示方式 view
     */
    protected ErrorTipView mErrorTipView;

    // 状态栏高度
    private int mStatusBarHeight = 0;
    // 进度框
    private LoadingDialogFragment mProgressDialogFragment;

    /**
     * Resource ids of the theme's activity close animations, filled by initActivityAnim and
     * applied in finish; each is 0 when the theme defines none.
     */
    protected int mCloseEnterAnimation;
    protected int mCloseExitAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initActivityAnim runs before initActivity, so a subclass overriding initActivity already
        // sees the animation ids set.
        initActivityAnim();
        initActivity();
    }

    /**
     * 初始化界面的一些属性
     */
    protected void initActivity() {
        // 获取状态栏高度
        mStatusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        // 设置状态栏颜色
        this.setStatusBarColor(this.getStatusBarColor());
    }

    @ColorRes
    protected int getStatusBarColor() {
        return R.color.status_bar;
    }

    /**
     * 根据其资源文件的id设置状态栏颜色
     * @param colorId 颜色id
     */
    protected void setStatusBarColor(@ColorRes int colorId) {
        // Resolves the resource id to a colour int, because StatusBarUtil.setColor is given the
        // colour value and not the id.
        StatusBarUtil.setColor(this, getResources().getColor(colorId));
    }

    /**
     * 基于 ErrorTipView 的统一异常交互
     * 的准备工作
     */
    protected void checkOrBuildErrorTipView() {
        // The tip view is built once and reused by every show method below. It receives the
        // status-bar height measured in initActivity, which is still 0 if this runs before
        // onCreate.
        if(mErrorTipView == null) {
            mErrorTipView = new ErrorTipView();
            mErrorTipView.showIn(this, mStatusBarHeight);
        }
    }

    @Override
    public void hideErrorTipView() {
        // Does nothing when no tip view has been built yet.
        if (mErrorTipView != null) mErrorTipView.hide();
    }

    @Override
    public void showNoNetworkView(boolean show, ErrorTipView.RefreshRequestAction action) {
        checkOrBuildErrorTipView();
        mErrorTipView.showNoNetworkWithRefresh(show, action);
    }

    @Override
    public void showNoNetworkView(boolean show, String msg, ErrorTipView.RefreshRequestAction action) {
        checkOrBuildErrorTipView();
        mErrorTipView.showNoNetworkMessageWithRefresh(show, msg, action);
    }

    @Override
    public void showSystemErrorView(boolean show, String msg, ErrorTipView.RefreshRequestAction action) {
        checkOrBuildErrorTipView();
        mErrorTipView.showSystemErrorWithRefresh(show, msg, action);
    }

    @Override
    public void showNoContentView(boolean show, String msg) {
        checkOrBuildErrorTipView();
        mErrorTipView.showNoContent(show, msg);
    }

    @Override
    public void showNoContentView(boolean show, String msg,ErrorTipView.RefreshRequestAction action) {
        checkOrBuildErrorTipView();
        mErrorTipView.showNoContentWithRefresh(show, msg,action);
    }

    @Override
    public void showErrorView(boolean show, int res, String msg) {
        checkOrBuildErrorTipView();
        mErrorTipView.applyTipWithText(show, res, msg,null,0);
    }

    /**
     *	隐藏软键盘
     **/
    protected void hideKeyboard(View v) {
        InputMethodManager m = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(m.isActive()) {
            m.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     *	显示软键盘
     **/
    protected void showKeyboard(View v) {
        InputMethodManager m = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        m.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus hides the keyboard for the view's window, and gaining focus requests an
        // implicit show. This runs only for views that have this activity set as their focus
        // listener.
        if(!hasFocus) {
            // 隐藏软键盘
            hideKeyboard(v);
        }else {
            // 显示软键盘
            showKeyboard(v);
        }
    }

    @Override
    public void showToast(String msg) {
        showToast(msg, TOAST_INFO);
    }

    @Override
    public void showToast(@StringRes int msg) {
        showToast(getString(msg), TOAST_INFO);
    }

    @Override
    public void showToast(String msg, int type) {
        // TOAST_ERROR means short and TOAST_SUCCESS means long. Any other value, including the
        // TOAST_INFO used by the single-argument overloads, goes to ToastUtils.show. Null text
        // shows as "".
        switch (type) {
            case TOAST_ERROR:
                ToastUtils.showShort(this, msg == null ? "" : msg);
                break;
            case TOAST_SUCCESS:
                ToastUtils.showLong(this, msg == null ? "" : msg);
                break;
            default:
                ToastUtils.show(this, msg == null ? "" : msg);
                break;
        }
    }

    @Override
    public void showToast(@StringRes int msg, int type) {
        showToast(getString(msg), type);
    }

    @Override
    public void showProgressDialog() {
        // Falls back to the common loading text; showProgressDialog(String) then makes the dialog
        // cancelable.
        showProgressDialog(getString(R.string.common_loading));
    }


    @Override
    public void showProgressDialog(String info, boolean cancelable) {
        // 防止快速调用
        if(System.currentTimeMillis() - mLastPrecessTime < 100) {
            // A call made within 100 ms of the last accepted one is dropped entirely, including
            // its text and cancelable flag. For example, with calls at 0 ms and 60 ms, only the
            // first is shown.
            return;
        }
        mLastPrecessTime = System.currentTimeMillis();
        //先检查并生成 progress dialog
        if(mProgressDialogFragment == null) {
            mProgressDialogFragment = new LoadingDialogFragment();
        }

        // A dialog that is already showing is dismissed and the pending transaction is flushed.
        // The isAdded check below then sees it removed and adds it again with the new text.
        if(mProgressDialogFragment.isVisible()) {
            mProgressDialogFragment.dismissAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }

        if(info == null) {
            info = getString(R.string.common_loading);
        }
        mProgressDialogFragment.setCancelable(cancelable);
        mProgressDialogFragment.setInfo(info);
        // If the fragment is added but not visible, only its text and cancelable flag change and
        // no transaction is made.
        if(!mProgressDialogFragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(mProgressDialogFragment, "progress_dialog");
            // commitAllowingStateLoss lets this run after onSaveInstanceState without throwing, at
            // the cost that the add may be lost on state restore.
            transaction.commitAllowingStateLoss();
        }

    }


    @Override
    public void showProgressDialog(@StringRes int infoId,boolean cancelable) {
        showProgressDialog(getString(infoId),cancelable);
    }


    @Override
    public void showProgressDialog(String info) {
        showProgressDialog(info,true);
    }

    @Override
    public void showProgressDialog(@StringRes int infoId) {
        showProgressDialog(getString(infoId));
    }

    @Override
    public void dismissProgressDialog() {
        if(mProgressDialogFragment != null) {
            // Does nothing before the first showProgressDialog. Dismissing does not clear the
            // field, so the same fragment is reused next time.
            mProgressDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Time of the last accepted showProgressDialog call; it starts at 0, so the first call is
     * never throttled.
     */
    long mLastPrecessTime = 0;

    public void initActivityAnim(){
        // Reads the theme's window animation style first, then looks up the two close animations
        // inside that style; a missing attribute yields 0.
        TypedArray windowAnim = getTheme().obtainStyledAttributes(new int[]{   android.R.attr.windowAnimationStyle});
        int animStyle = windowAnim.getResourceId(0, 0);
        windowAnim.recycle();
        TypedArray anim = getTheme().obtainStyledAttributes(animStyle,
                new int[]{ android.R.attr.activityCloseEnterAnimation,android.R.attr.activityCloseExitAnimation});
        mCloseEnterAnimation = anim.getResourceId(0, 0);
        mCloseExitAnimation = anim.getResourceId(1, 0);
        anim.recycle();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Properties are pushed before onActivityPause, so the tracker has them when the pause is
        // recorded. Nothing is reported when no PageTrackService is registered.
        PageTrackService tracker = BundlePlatform.getBundleContext().getGlobalService(PageTrackService.class);
        if (tracker != null) {
            this.updatePageProperties(tracker, this, getPageProperties());
            tracker.onActivityPause(this, hasFragment());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTrackService tracker = BundlePlatform.getBundleContext().getGlobalService(PageTrackService.class);
        if (tracker != null) {
            tracker.onActivityResume(this, this.getPageName(), hasFragment());
        }
    }

    /**
     * 更新Activity属性
     * @param tracker 跟踪器
     * @param activity 被跟踪的Activity
     * @param properties Activity属性
     */
    public void updatePageProperties(PageTrackService tracker,
                                        Activity activity,
                                        Map<String, String> properties) {
        // Null arguments or an empty map send nothing. With the default getPageProperties
        // returning null, this does nothing unless a subclass overrides that method.
        if (tracker == null || activity == null || properties == null || properties.isEmpty()) {
            return;
        }
        tracker.updateActivityProperties(activity, properties);
    }

    protected boolean hasFragment() {
        // Passed to the tracker on both pause and resume; false unless a subclass overrides it.
        return false;
    }

    @Override
    public String getPageName() {
        // Defaults to the simple class name, which is what the tracker and the restore-error event
        // receive.
        return this.getClass().getSimpleName();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so the close transition uses the animations read from the
        // theme in onCreate.
        overridePendingTransition(mCloseEnterAnimation,mCloseExitAnimation);
    }

    public Map<String, String> getPageProperties() {
        return null;
    }


    protected void showErrorDialog(String title, String msg) {
        // Skipped while the activity is finishing. A null or empty title becomes the common dialog
        // title, and the dialog is marked not cancelable.
        if(!isFinishing()) {
            if(TextUtils.isEmpty(title)) {
                title = getString(R.string.common_dialog_title);
            }
            AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.setInfo(msg).setTitle(title).setCancelable(false);
            DialogHelper.safeShow(this, fragment, "alert_dialog");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // When the platform has a locale set, the base context is wrapped so that resources
        // resolve in that language; otherwise the context is used as is.
        Locale locale = Platform.getLocale();
        if (locale != null) {
            super.attachBaseContext(LanguageUtils.wrapContext(newBase, locale));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Any Throwable from restoring state is swallowed. It is reported as a
        // PageRestoreStateError event with app version, OS level and page name, then logged, and
        // the activity carries on instead of crashing.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Throwable throwable) {
            HashMap<String, String> params = new HashMap<>();
            params.put("appVersion", Platform.getVersionName());
            params.put("versionCode", String.valueOf(Platform.getVersionCode()));
            params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            params.put("page", getPageName());

            Tracker.trackEvent("Tracker", "PageRestoreStateError", params);

            Logger.errorThrowable("toolkit", TAG,
                    "BaseActivity onRestoreInstanceState throwable :%s ",
                    throwable);
        }
    }
}
