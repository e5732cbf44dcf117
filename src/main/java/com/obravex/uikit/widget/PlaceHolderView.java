/*
 * Inflates a placeholder layout with an icon, title, info text and title-bar area, applies XML
 * attributes to it, and then adds it as this view's child. Setters for title, info, icon and
 * title-bar visibility return the view so calls can be chained, and the body click listener is set
 * on a view inside the inflated layout.
 */
package com.obravex.uikit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obravex.uikit.R;

public class PlaceHolderView extends FrameLayout {
    private TextView mTitle;
    private TextView mInfo;
    private ImageView mIcon;
    private View mTitleBarArea;

    public PlaceHolderView(@NonNull Context context) {
        this(context, null);
    }

    public PlaceHolderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaceHolderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        // Inflated without attaching so the attributes can be applied before addView at the end of
        // this method.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_place_holder, this, false);
        mIcon = (ImageView)rootView.findViewById(R.id.placeHolderIcon);
        mTitle = (TextView)rootView.findViewById(R.id.placeHolderTitle);
        mInfo = (TextView)rootView.findViewById(R.id.placeHolderInfo);
        mTitleBarArea = rootView.findViewById(R.id.placeHolderTitleBar);


        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PlaceHolderView);
        Drawable bgDrawable = typedArray.getDrawable(R.styleable.PlaceHolderView_placeHolderBg);
        Drawable icon = typedArray.getDrawable(R.styleable.PlaceHolderView_contentIcon);
        int iconWidth = typedArray.getDimensionPixelSize(R.styleable.PlaceHolderView_iconWidth, -1);
        int iconHeight = typedArray.getDimensionPixelSize(R.styleable.PlaceHolderView_iconHeight, -1);
        String percent = typedArray.getString(R.styleable.PlaceHolderView_contentTopPercent);
        String title = typedArray.getString(R.styleable.PlaceHolderView_contentTitle);
        String info = typedArray.getString(R.styleable.PlaceHolderView_contentInfo);
        // Read as a string: "0" hides the title bar, any other non-empty value shows it, and a
        // missing value leaves the layout's default.
        String enableTitleBar = typedArray.getString(R.styleable.PlaceHolderView_enableTitleBar);
        typedArray.recycle();
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }
        if (!TextUtils.isEmpty(info)) {
            mInfo.setText(info);
        }

        if (!TextUtils.isEmpty(enableTitleBar)) {
            rootView.findViewById(R.id.placeHolderTitleBar).setVisibility("0".equals(enableTitleBar) ? GONE : VISIBLE);
        }

        if (icon != null) {
            mIcon.setImageDrawable(icon);
        }
        // Icon size is overridden only for positive attribute values; the -1 defaults keep the
        // layout's own size.
        final ViewGroup.LayoutParams params = mIcon.getLayoutParams();
        if (iconHeight > 0) {
            params.height = iconHeight;
        }
        if (iconWidth > 0) {
            params.width = iconWidth;
        }
        mIcon.setLayoutParams(params);


        // Parsed as the guideline's fraction of the height, so "0.3" places the content guideline
        // 30% down; text that fails to parse, or a value of 0, leaves the layout unchanged.
        if (!TextUtils.isEmpty(percent)) {
            float topPercent = 0;
            try {
                topPercent = Float.parseFloat(percent);
            } catch (Exception e) {

            }
            if (topPercent != 0) {
                final Guideline guideline = (Guideline)rootView.findViewById(R.id.contentStartGuideLine);
                ConstraintLayout.LayoutParams guideLp = (ConstraintLayout.LayoutParams)guideline.getLayoutParams();
                guideLp.guidePercent = topPercent;
                guideline.setLayoutParams(guideLp);
            }
        }

        addView(rootView);

    }

    /**
     * Null keeps the current text, while an empty string clears it.
     */
    public PlaceHolderView setTitle(CharSequence charSequence) {
        if (charSequence != null) {
            mTitle.setText(charSequence);
        }

        return this;
    }

    public PlaceHolderView setInfo(CharSequence charSequence) {
        if (charSequence != null) {
            mInfo.setText(charSequence);
        }

        return this;
    }

    /**
     * A null drawable hides the icon rather than clearing its image.
     */
    public PlaceHolderView setIconDrawable(Drawable drawable) {
        if (drawable != null) {
            mIcon.setVisibility(VISIBLE);
            mIcon.setImageDrawable(drawable);
        } else {
            mIcon.setVisibility(GONE);
        }

        return this;
    }

    /**
     * Resource ids of zero or below hide the icon.
     */
    public PlaceHolderView setIconRes(@DrawableRes int resId) {
        if (resId > 0) {
            mIcon.setVisibility(VISIBLE);
            mIcon.setImageResource(resId);
        } else {
            mIcon.setVisibility(GONE);
        }

        return this;
    }

    /**
     * Looks up the body inside the inflated layout on each call.
     */
    public void setBodyClickListener(OnClickListener listener) {
        findViewById(R.id.placeHolderBody).setOnClickListener(listener);
    }


    /**
     * False makes the area INVISIBLE rather than GONE, so it still takes up its space.
     */
    public PlaceHolderView keepTitleBarArea(boolean flag) {
        mTitleBarArea.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        return this;
    }
}
