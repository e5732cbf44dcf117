/*
 * Contract for views that show error, no-network and empty-content tips. Each call takes a show
 * flag, and some also take an optional refresh callback. ErrDealFragment implements it.
 */
package com.obravex.uiskeleton.baseui;

import com.obravex.uikit.widget.ErrorTipView;

/**
 * The five-argument showErrorView, with a click action and an offset, exists only on
 * ErrDealFragment.
 */
public interface ErrDealView {

    /**
     * 隐藏错误
     */
    void hideErrorTipView();

    /**
     * 显示网络错误界面(带刷新)
     */
    void showNoNetworkView(boolean show, ErrorTipView.RefreshRequestAction refreshRequestAction);

    /**
     * 显示网络错误界面(带刷新)
     */
    void showNoNetworkView(boolean show, String message, ErrorTipView.RefreshRequestAction refreshRequestAction);

    /**
     * 显示错误提示信息(带刷新)
     */
    void showSystemErrorView(boolean show, String message, ErrorTipView.RefreshRequestAction refreshRequestAction);

    /**
     * 显示无数据提示
     */
    void showNoContentView(boolean show, String message);

    /**
     * 显示无数据提示(带刷新)
     */
    void showNoContentView(boolean show, String message, ErrorTipView.RefreshRequestAction refreshRequestAction);

    /**
     * 显示错误提示
     */
    void showErrorView(boolean show, int resId, String message);
}
