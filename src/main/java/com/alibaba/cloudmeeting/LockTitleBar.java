/*
 * Supplies the pattern-lock screen's title bar by inflating the login title-bar layout on a
 * transparent background with its title hidden. createView must run before getBackBtnView or
 * getTitleView, because those return views it caches and are null until then.
 */
package com.alibaba.cloudmeeting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obravex.patternlock.TitleBarView;

public class LockTitleBar implements TitleBarView {

    private View mBackView;

    private TextView mTitleView;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View ll = inflater.inflate(R.layout.view_login_titlebar, parent, false);
        ll.setBackgroundResource(R.color.transparent);
        mBackView = ll.findViewById(R.id.iv_back);
        mTitleView = ll.findViewById(R.id.title);
        mTitleView.setVisibility(View.GONE);
        return ll;
    }

    @Override
    public View getBackBtnView() {
        return mBackView;
    }

    @Override
    public TextView getTitleView() {
        return mTitleView;
    }

}
