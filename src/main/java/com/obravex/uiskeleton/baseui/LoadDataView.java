package com.obravex.uiskeleton.baseui;

import android.content.Context;

/**
 * Adds loading, retry and error states, plus a Context accessor, to BaseView.
 */
public interface LoadDataView extends BaseView {

    /**
     * 隐藏加载信息
     */
    void hideLoading();

    /**
     * 显示加载信息
     */
    void showLoading();

    /**
     * 显示重试信息
     */
    void showRetry();

    /**
     * 隐藏重试信息
     */
    void hideRetry();

    /**
     * 显示错误信息
     *
     * @param message 消息体
     */
    void showError(String message);

    /**
     * 上下文信息
     *
     * @return 上下文
     */
    Context context();
}
