/*
 * Screen that draws a pattern lock, passes each finished pattern to PatternLockPresenter and shows
 * the presenter's replies in the tip text and lock view. It is launched through start with a
 * PatternAuthType mode and an optional tip. onCreate builds the presenter before initViews and
 * handleIntent, because handleIntent hands it the mode and reads it back. The presenter is
 * attached in onStart and detached in onStop, and each resume may offer a fingerprint dialog.
 * Theme resource IDs from LockManager are applied only when positive, so a theme returning -1
 * keeps the layout's or fallback colors.
 */
package com.obravex.patternlock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Size;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obravex.patternlock.fingerprint.FingerprintAuthDialog;
import com.obravex.patternlock.mvp.BaseActivity;
import com.obravex.patternlock.utils.LogUtils;
import com.obravex.patternlock.utils.StatusBarUtil;

public class PatternLockAuthActivity extends BaseActivity implements PatternLockView.OnCompleteListener, PatternView, FingerprintAuthDialog.FingerPrinterListener {

    private final static String TAG = LogUtils.getTag(PatternLockAuthActivity.class);
    /**
     * Package-visible and created anew in each onCreate; every later callback uses it.
     */
    PatternLockPresenter presenter;
    private TextView titleView;
    private PatternLockView lockView;
    private TextView tipView;
    private TextView forgetView;
    private View backButton;

    /**
     * Non-null once a dialog has been added; showFingerprintDialog uses it to avoid a second
     * dialog, and nothing in this class sets it back to null.
     */
    private FingerprintAuthDialog fingerprintDialog;

    /**
     * @param context 调用对象
     * @param mode    验证类型
     * @param token   自定义提示信息
     */
    static void start(Context context, int mode, @Size(max = 10l) CharSequence token) {
        // A null context only logs and returns, so no callback fires.
        if (context == null) {
            LogUtils.error(TAG, "lunch PatternLockAuthActivity error : activity cannot be null!");
            return;
        }
        Intent intent = new Intent(context, PatternLockAuthActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("KEY_AUTH_TYPE", mode);
        intent.putExtra("KEY_ACTION_INFO", token);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_lock);
        applyStatusBarTheme();
        // Must exist before handleIntent, which calls setMode and getMode, and before the
        // isShowLine call below.
        presenter = new PatternLockPresenter(this);
        // The title, tip and forget views must be found before handleIntent writes text into them.
        initViews();
        handleIntent(getIntent());
        lockView.showLocusLine(presenter.isShowLine());
    }

    private void applyStatusBarTheme() {
        LockTheme theme = LockManager.getInstance().getTheme();
        // A zero or negative ID leaves the status bar untouched.
        if (theme.getStatusBarColor() > 0) {
            StatusBarUtil.setColor(this, getResources().getColor(theme.getStatusBarColor()), 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onViewAttached(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onViewDetached();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 尝试使用指纹
        tryFingerprint();
    }

    private void initViews() {
        LockTheme theme = LockManager.getInstance().getTheme();
        if (theme.getBackgroundRes() > 0) {
            findViewById(R.id.ll_root).setBackgroundResource(theme.getBackgroundRes());
        }
        TitleBarView titleBar;
        // A null title bar from the theme, as with DefaultLockTheme, falls back to
        // DefaultTitleBarView.
        if (theme.getTitleBar() == null) {
            titleBar = new DefaultTitleBarView();
        } else {
            titleBar = theme.getTitleBar();
        }
        FrameLayout viewById = (FrameLayout) findViewById(R.id.fl_titlebar);
        viewById.addView(titleBar.createView(getLayoutInflater(), viewById));
        titleView = titleBar.getTitleView();
        backButton = titleBar.getBackBtnView();
        tipView = (TextView) findViewById(R.id.tv_tip);
        if (theme.getTextTipColor() > 0) {
            tipView.setTextColor(getResources().getColor(theme.getTextTipColor()));
        }
        lockView = (PatternLockView) findViewById(R.id.locusPatternView);
        // Touch is enabled here, turned off in onComplete while a pattern is checked, and turned
        // back on by onWarning or onNext.
        lockView.setOnCompleteListener(this)
                .enableTouch(true)
                .setPatternLineAlpha(127);
        forgetView = (TextView) findViewById(R.id.tv_forget);
        if (theme.getThemeColor() > 0) {
            forgetView.setTextColor(getResources().getColor(theme.getThemeColor()));
        }
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPattern();
            }
        });
    }

    private void handleIntent(Intent intent) {
        // 处理模式
        int mode = intent.getIntExtra("KEY_AUTH_TYPE", PatternAuthType.AUTH_IDENTIFY);
        CharSequence tipText = intent.getCharSequenceExtra("KEY_ACTION_INFO");
        presenter.setMode(mode);
        // The branch follows the mode the presenter keeps, not the raw extra; a value that matches
        // no case leaves the layout's default texts and visibilities.
        int currentMode = presenter.getMode();
        switch (currentMode) {
            case PatternAuthType.AUTH_SETTING:
                CharSequence tip = TextUtils.isEmpty(tipText) ? getString(R.string.patternlock_set_new_first) : tipText;
                titleView.setText(R.string.patternlock_action_set);
                tipView.setText(tip);
                forgetView.setVisibility(View.GONE);
                // Setting mode hides both the back button and the forget link.
                backButton.setVisibility(View.INVISIBLE);
                break;
            case PatternAuthType.AUTH_CHANGE_AUTH:
                CharSequence changeTip = TextUtils.isEmpty(tipText) ? getString(R.string.patternlock_change_input_old) : tipText;
                titleView.setText(R.string.patternlock_action_change);
                tipView.setText(changeTip);
                forgetView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the lock before finishing, the same step onBackPressed takes.
                        presenter.clearLock();
                        finish();
                    }
                });
                break;
            case PatternAuthType.AUTH_IDENTIFY:
                CharSequence checkTip = TextUtils.isEmpty(tipText) ? getString(R.string.patternlock_validate_default_hint) : tipText;
                titleView.setText(R.string.patternlock_action_validate);
                tipView.setText(checkTip);
                forgetView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 尝试使用指纹进行验证
     */
    private void tryFingerprint() {
        if (presenter.canUseFingerprint()) {
            // Posted 100 ms later on the title view's handler, so the dialog is added after
            // onResume has returned.
            titleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFingerprintDialog();
                }
            }, 100);
        }
    }

    /**
     * 显示指纹验证弹窗
     */
    void showFingerprintDialog() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // 只有在未锁屏的情况下才允许弹出框
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            return;
        }
        // 避免重复弹出指纹框
        if (fingerprintDialog != null) {
            return;
        }
        fingerprintDialog = new FingerprintAuthDialog();
        // DialogFragment.setCancelable(false) stops back presses and outside touches from
        // dismissing the dialog.
        fingerprintDialog.setCancelable(false);
        fingerprintDialog.setFingerPrinterListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(fingerprintDialog, "fingerPrinter");
        // Allowing state loss avoids an IllegalStateException if the delayed post runs after state
        // was saved, at the cost of the dialog not being restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * 指纹验证成功
     */
    @Override
    public void onAuthenticated() {
        // Fingerprint success goes to the presenter's success path without any pattern input.
        presenter.notifySuccess();
    }

    /**
     * 指纹验证失败
     */
    @Override
    public void onFailed() {
        // Fingerprint failure closes the screen without calling presenter.notifyFailed, unlike
        // forgetPattern.
        finish();
    }

    @Override
    public void onWarning(String warning) {
        // Passes 800L to markError, the same value onNext gives clearPassword, then re-enables the
        // touch that onComplete disabled.
        lockView.markError(800L)
                .enableTouch(true);
        tipView.setText(warning);
        LockTheme theme = LockManager.getInstance().getTheme();
        // Uses the theme's warning color when its ID is positive, otherwise the library's own; the
        // tint stays until onNext resets it.
        if (theme.getTextWarningColor() > 0) {
            tipView.setTextColor(getResources().getColor(theme.getTextWarningColor()));
        } else {
            tipView.setTextColor(getResources().getColor(R.color.patternlock_text_warning));
        }
    }

    @Override
    public void onNext(String next) {
        lockView.clearPassword(800L)
                .enableTouch(true);
        tipView.setText(next);
        LockTheme theme = LockManager.getInstance().getTheme();
        // Restores the tip color after a warning, falling back to the primary text color.
        if (theme.getTextTipColor() > 0) {
            tipView.setTextColor(getResources().getColor(theme.getTextTipColor()));
        } else {
            tipView.setTextColor(getResources().getColor(R.color.patternlock_text_primary));
        }
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onComplete(String password) {
        // Touch stays off until onWarning or onNext turns it back on, so no second pattern can
        // arrive while this one is checked.
        lockView.enableTouch(false);
        presenter.handleInput(password);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless the presenter reports a reset in progress; in that case the lock
        // is cleared and the activity closes normally.
        if (presenter.isResetting()) {
            presenter.clearLock();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super runs first, then the presenter is told this view is gone.
        presenter.onDestroyed();
    }

    void forgetPattern() {
        // Forgetting the pattern is reported to the presenter as a failure.
        presenter.notifyFailed();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
