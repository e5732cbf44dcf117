package com.obravex.uiskeleton.baseui;

import android.support.annotation.IntDef;
import android.support.annotation.StringRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface BaseView {

    /**
     * HUD显示类型：消息
     */
    int TOAST_INFO = 1;

    /**
     * HUD显示类型：错误
     */
    int TOAST_ERROR = 1 << 1;

    /**
     * HUD显示类型：成功
     */
    int TOAST_SUCCESS = 1 << 1 | 1;

    /**
     * Source retention, so this only guides lint. The values are 1, 2 and (1 << 1) | 1 = 3,
     * because << binds tighter than |. TOAST_SUCCESS is the bitwise union of the other two, so
     * compare types with == rather than testing single bits.
     */
    @IntDef({TOAST_INFO, TOAST_ERROR, TOAST_SUCCESS})
    @Retention(RetentionPolicy.SOURCE)
    @interface ToastType {}


    /**
     * 显示气泡
     *
     * @param text HUD信息
     */
    void showToast(final String text);

    /**
     * 显示气泡
     *
     * @param text HUD信息
     */
    void showToast(final String text, @ToastType final int type);

    /**
     * 显示气泡
     *
     * @param resId 字符串资源id
     */
    void showToast(@StringRes final int resId);

    /**
     * 显示气泡
     *
     * @param resId 字符串资源id
     */
    void showToast(@StringRes final int resId, @ToastType final int type);


    /**
     * 显示加载进度条
     *
     * @param message 加载提示信息
     */
    void showProgressDialog(String message);

    /**
     * 显示加载进度条
     *
     * @param message    加载提示信息
     * @param cancelable 是否可以被取消
     */
    void showProgressDialog(String message, boolean cancelable);

    /**
     * 显示进度条
     */
    void showProgressDialog();

    /**
     * 显示进度条
     *
     * @param strId 资源文件id
     */
    void showProgressDialog(@StringRes int strId);

    /**
     * 显示进度条
     *
     * @param strId      资源文件id
     * @param cancelable 是否可以被取消
     */
    void showProgressDialog(@StringRes int strId, boolean cancelable);

    /**
     * 隐藏进度条
     */
    void dismissProgressDialog();
}
