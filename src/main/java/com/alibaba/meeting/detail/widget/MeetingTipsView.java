/*
 * A tip banner with a line of text and an optional right-hand indicator icon. Every setter makes
 * the banner visible and updates the text only when it is non-empty. The icon is shown only for a
 * positive drawable id. Each setter also stores a Runnable that is posted when the icon, not the
 * whole banner, is tapped. The click-to-close variants store a Runnable that hides the view and
 * sets the flag that isClosed reports.
 */
package com.alibaba.meeting.detail.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.meeting.R;
import com.obravex.uikit.util.UIHelper;

/**
 * 提供给外部的操作(方法)
 * {@link #setTipTxt(int, int)} 仅仅设置提示文字
 * {@link #setTipAndClickEvent(int, int, Runnable)} 设置提示文字, 箭头指示图标, 点击事件
 * {@link #setTipAndClickToClose(int, int)} 设置提示文字, 箭头指示图标, 点击关闭本View
 */

public class MeetingTipsView extends RelativeLayout {

    private ImageView mIndicator;     // 右侧指示图标

    private TextView mTips;

    // 点击进行回调事件
    private Runnable mClickRunnable;

    /**
     * The drawable id the setters treat as "no icon", since only ids above zero are shown.
     */
    public static final int INVALID_DRAWABLE = 0;

    /**
     * is click close this View
     */
    private boolean isClosed = false;

    public MeetingTipsView(@NonNull Context context) {
        super(context);
        initView();
    }

    public MeetingTipsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MeetingTipsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        int paddingVer = UIHelper.dp2px(getContext(), 8);
        int paddingHor = UIHelper.dp2px(getContext(), 16);
        setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
        setBackground(getContext().getResources().getDrawable(R.drawable.ic_conf_new_tips_bk));
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_meeting_tip, this);
        contentView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTips = (TextView) findViewById(R.id.meeting_tips_text);
        mIndicator = (ImageView) findViewById(R.id.tips_indicator);
        mIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting defers the callback to the view's message queue instead of running it
                // inside click dispatch. With no stored Runnable, the tap does nothing.
                if(mClickRunnable != null)
                    post(mClickRunnable);
            }
        });
    }

    public void setTipTxt(int resId, int drawableId) {
        setTipAndClickEvent(resId, drawableId, null);
    }

    public void setTipAndClickEvent(int resId, int drawableId, Runnable runnable) {
        // A non-positive resId leaves the view untouched. If the string lookup throws, the banner
        // is hidden rather than the error being passed on.
        if(resId > 0) {
            try {
                setTipAndClickEvent(getContext().getResources().getString(resId), drawableId, runnable);
            } catch(Throwable e) {
                setVisibility(GONE);
            }
        }
    }

    public void setTipAndClickEvent(String txt, int drawableId, Runnable runnable) {
        setVisibility(VISIBLE);
        // An empty string keeps the previous text, so a reused banner may still show an older tip.
        if(!TextUtils.isEmpty(txt))
            mTips.setText(txt);
        if(drawableId > 0) {
            mIndicator.setImageDrawable(getContext().getResources().getDrawable(drawableId));
            mIndicator.setVisibility(VISIBLE);
        } else
            mIndicator.setVisibility(GONE);
        // Replaces any earlier callback; passing null makes icon taps do nothing.
        mClickRunnable = runnable;
    }

    /**
     * set txt and drawable, and view will close itself after click
     */
    public void setTipAndClickToClose(String txt, int drawableId) {
        // Resets the flag so that a banner closed earlier counts as open again once re-shown.
        isClosed = false;
        setVisibility(VISIBLE);
        if(!TextUtils.isEmpty(txt))
            mTips.setText(txt);
        if(drawableId > 0) {
            mIndicator.setImageDrawable(getContext().getResources().getDrawable(drawableId));
            mIndicator.setVisibility(VISIBLE);
        } else
            mIndicator.setVisibility(GONE);
        mClickRunnable = new Runnable() {
            @Override
            public void run() {
                isClosed = true;
                setVisibility(GONE);
            }
        };
    }

    /**
     * is click close this View
     */
    public boolean isClosed() {
        return isClosed;
    }

    /**
     * set txt, drawable, click to close
     */
    public void setTipAndClickToClose(int resId, int drawableId) {
        // Unlike the String overload, the flag is reset only for a positive resId, which matches
        // the delegate doing nothing otherwise.
        if(resId > 0)
            isClosed = false;
        setTipAndClickEvent(resId, drawableId, new Runnable() {
            @Override
            public void run() {
                isClosed = true;
                setVisibility(GONE);
            }
        });
    }
}
