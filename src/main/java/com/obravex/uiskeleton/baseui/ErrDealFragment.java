/*
 * Fragment base that wraps the subclass's content in a full-size FrameLayout and, on the first
 * error request, stacks an ErrorTipView over that content. onCreateView builds the container, so
 * it must run before any show method. Each show method first makes sure the tip view exists and
 * then delegates to it. Without a Context the tip view is not built, and the show call does
 * nothing.
 */
package com.obravex.uiskeleton.baseui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obravex.uikit.widget.ErrorTipView;

public abstract class ErrDealFragment extends BaseFragment implements ErrDealView {
    /**
     * Root view created in onCreateView. The content is added first and the tip view later, so the
     * tip is drawn on top.
     */
    private FrameLayout mContainer;

    /**
     * Null until the first show call with a Context available. After that it is reused.
     */
    private ErrorTipView mErrorTipView;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContainer = new FrameLayout(getContext());

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainer.addView(createContentView(inflater, container, savedInstanceState), lp);

        return mContainer;
    }

    /**
     * 创建界面
     */
    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * 确保ErrorTips已加载
     */
    void checkOrBuildErrorTipView() {
        // Builds the tip view at most once. It relies on mContainer having been set by
        // onCreateView.
        if (mErrorTipView == null && getContext() != null) {
            mErrorTipView = new ErrorTipView();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mContainer.addView(mErrorTipView.createView(getContext()), lp);
        }
    }

    /**
     * 隐藏错误
     */
    @Override
    public void hideErrorTipView() {
        // No-op when no error view has been shown yet.
        if (mErrorTipView != null) {
            mErrorTipView.hide();
        }
    }

    /**
     * 显示网络错误界面
     */
    @Override
    public void showNoNetworkView(boolean show, ErrorTipView.RefreshRequestAction refreshRequestAction) {
        checkOrBuildErrorTipView();

        // This null check covers the case where checkOrBuildErrorTipView could not build the view
        // because there was no Context.
        if (mErrorTipView != null) {
            mErrorTipView.showNoNetworkWithRefresh(show, refreshRequestAction);
        }
    }

    /**
     * 显示网络错误界面
     */
    @Override
    public void showNoNetworkView(boolean show, String message, ErrorTipView.RefreshRequestAction refreshRequestAction) {
        checkOrBuildErrorTipView();

        if (mErrorTipView != null) {
            mErrorTipView.showNoNetworkMessageWithRefresh(show, message, refreshRequestAction);
        }
    }

    /**
     * 显示错误提示信息
     */
    @Override
    public void showSystemErrorView(boolean show, String message, ErrorTipView.RefreshRequestAction refreshRequestAction) {
        checkOrBuildErrorTipView();

        if (mErrorTipView != null) {
            mErrorTipView.showSystemErrorWithRefresh(show, message, refreshRequestAction);
        }
    }

    /**
     * 显示无数据提示
     */
    @Override
    public void showNoContentView(boolean show, String message) {
        checkOrBuildErrorTipView();

        if (mErrorTipView != null) {
            mErrorTipView.showNoContent(show, message);
        }
    }

    /**
     * 显示无数据提示
     */
    @Override
    public void showNoContentView(boolean show, String message, ErrorTipView.RefreshRequestAction refreshRequestAction) {
        checkOrBuildErrorTipView();

        if (mErrorTipView != null) {
            mErrorTipView.showNoContentWithRefresh(show, message, refreshRequestAction);
        }
    }

    /**
     * 显示错误提示
     */
    @Override
    public void showErrorView(boolean show, int resId, String message) {
        checkOrBuildErrorTipView();

        if (mErrorTipView != null) {
            // Passes no click listener and a zero top offset.
            mErrorTipView.applyTipWithText(show, resId, message, null, 0);
        }
    }

    /**
     * 显示错误提示
     *
     * @param resId                       图
     * @param message                     错误文案
     * @param refreshRequestAction        点击回调
     * @param heightErrorViewPx           指定错误界面文字距离顶部距离
     */
    public void showErrorView(boolean show, int resId, String message, ErrorTipView.RefreshRequestAction refreshRequestAction, int heightErrorViewPx) {
        checkOrBuildErrorTipView();

        if (mErrorTipView != null) {
            // Adapts the refresh action into a click listener. A null action gives a null
            // listener.
            View.OnClickListener onClickListener = null;
            if (refreshRequestAction != null) {
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshRequestAction.refreshRequest();
                    }
                };
            }
            // heightErrorViewPx is forwarded unchanged and sets how far the tip text sits from the
            // top.
            mErrorTipView.applyTipWithText(show, resId, message, onClickListener, heightErrorViewPx);
        }
    }
}
