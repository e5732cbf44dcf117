/*
 * Tab item view that inflates a title-and-icon layout into itself and exposes setters for both.
 * Every constructor runs initView, so the two child views are looked up before any setter can be
 * called.
 */
package com.alibaba.cloudmeeting.main.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.cloudmeeting.R;

public class HomeTabView extends FrameLayout {

    private TextView mTitle;
    private ImageView mIcon;

    public HomeTabView(@NonNull Context context) {
        super(context);
        initView();
    }

    public HomeTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        // Passing this as the root attaches the inflated layout directly as children of this
        // FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.item_home_tab_view, this);
        mTitle = (TextView) findViewById(R.id.title);
        mIcon = (ImageView) findViewById(R.id.icon);
    }


    /**
     * Null or empty titles are ignored and the previous text stays, so this method cannot clear
     * the title.
     */
    public void setTitle(String title){
        if(!TextUtils.isEmpty(title)){
            mTitle.setText(title);
        }
    }

    /**
     * A null drawable is ignored and the current image is kept.
     */
    public void setIcon(Drawable drawable) {
        if(drawable != null){
            mIcon.setImageDrawable(drawable);
        }
    }
}
