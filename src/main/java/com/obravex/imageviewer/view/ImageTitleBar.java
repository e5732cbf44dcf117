/*
 * Provides a title bar made of a back image, a title text and an action slot that shows either an
 * image or a button. initView inflates the layout and wires one click handler to all four
 * children. onClick maps the clicked view's id to an item-type constant and forwards it to the
 * listener set through setOnClickListener. Each setter makes its target view visible, and each
 * action setter hides the other action view, so the last action setter called decides which action
 * control shows.
 */
package com.obravex.imageviewer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obravex.imageviewer.R;
import com.obravex.uikit.util.UIHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ImageTitleBar extends FrameLayout implements View.OnClickListener {
    private ImageView mImgBack;
    private ImageView mImgAction;
    private Button mBtnAction;
    private TextView mTextTitle;

    private ImageTitleClickListener mListener;

    public ImageTitleBar(Context context) {
        super(context);
        initView(context);
    }

    public ImageTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageTitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated without a parent and then added with full width and a height from
        // the theme's dimenTitleBarHeight attribute. The bar height therefore comes from the theme
        // rather than the inflated root's own layout params.
        View view = inflate(context, R.layout.imgview_titlebar, null);
        int height = UIHelper.getAttrDimensionPixelSize(context, R.attr.dimenTitleBarHeight);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        addView(view, params);

        mImgBack = (ImageView) view.findViewById(R.id.img_back);
        mImgAction = (ImageView) view.findViewById(R.id.img_action);
        mBtnAction = (Button) view.findViewById(R.id.btn_action);
        mTextTitle = (TextView) view.findViewById(R.id.text_title);

        mImgBack.setOnClickListener(this);
        mImgAction.setOnClickListener(this);
        mBtnAction.setOnClickListener(this);
        mTextTitle.setOnClickListener(this);
    }

    public void setBackDrawable(@DrawableRes int drawable) {
        mImgBack.setImageResource(drawable);
        // Setting an image also makes the back view visible if it was hidden or gone.
        if (mImgBack.getVisibility() != VISIBLE) {
            mImgBack.setVisibility(VISIBLE);
        }
    }

    public void setBackDrawable(Drawable drawable) {
        mImgBack.setImageDrawable(drawable);
        if (mImgBack.getVisibility() != VISIBLE) {
            mImgBack.setVisibility(VISIBLE);
        }
    }

    public void setTitle(String title) {
        // A null title is ignored and leaves the current text and visibility unchanged; the
        // resource-id overload has no such check.
        if (title == null) {
            return;
        }
        mTextTitle.setText(title);
        if (mTextTitle.getVisibility() != VISIBLE) {
            mTextTitle.setVisibility(VISIBLE);
        }
    }

    public void setTitle(@StringRes int title) {
        mTextTitle.setText(title);
        if (mTextTitle.getVisibility() != VISIBLE) {
            mTextTitle.setVisibility(VISIBLE);
        }
    }

    public void setActionButton(int bgColor, @StringRes int text) {
        mBtnAction.setBackgroundColor(bgColor);
        mBtnAction.setText(text);
        if (mBtnAction.getVisibility() != VISIBLE) {
            mBtnAction.setVisibility(VISIBLE);
        }
        // INVISIBLE keeps the hidden image view's space in the layout.
        mImgAction.setVisibility(INVISIBLE);
    }

    public void setActionButton(Drawable bg, @StringRes int text) {
        // A null background leaves the button's previous background in place, and only the text
        // changes.
        if (bg != null) {
            mBtnAction.setBackgroundDrawable(bg);
        }
        mBtnAction.setText(text);
        if (mBtnAction.getVisibility() != VISIBLE) {
            mBtnAction.setVisibility(VISIBLE);
        }
        mImgAction.setVisibility(INVISIBLE);
    }

    public void setActionButton(Drawable bg, String text) {
        if (bg != null) {
            mBtnAction.setBackgroundDrawable(bg);
        }
        mBtnAction.setText(text);
        if (mBtnAction.getVisibility() != VISIBLE) {
            mBtnAction.setVisibility(VISIBLE);
        }
        mImgAction.setVisibility(INVISIBLE);
    }

    public void setActionButton(int bgColor, String text) {
        mBtnAction.setBackgroundColor(bgColor);
        mBtnAction.setText(text);
        if (mBtnAction.getVisibility() != VISIBLE) {
            mBtnAction.setVisibility(VISIBLE);
        }
        mImgAction.setVisibility(INVISIBLE);
    }

    public void setActionImage(@DrawableRes int action) {
        mImgAction.setImageResource(action);
        if (mImgAction.getVisibility() != VISIBLE) {
            mImgAction.setVisibility(VISIBLE);
        }
        // Showing an action image hides the button the same way, keeping its space.
        mBtnAction.setVisibility(INVISIBLE);
    }

    public void setActionImage(Drawable action) {
        mImgAction.setImageDrawable(action);
        if (mImgAction.getVisibility() != VISIBLE) {
            mImgAction.setVisibility(VISIBLE);
        }
        mBtnAction.setVisibility(INVISIBLE);
    }

    /**
     * This is an overload, not an override of View.setOnClickListener. It stores the listener that
     * onClick forwards to, and passing null silences all four items.
     */
    public void setOnClickListener(ImageTitleClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // -1 marks a view with an unknown id. The itemType > 0 check drops such clicks, as it
        // drops every click when no listener is set.
        int itemType = -1;
        int id = v.getId();
        if (id == R.id.img_back) {
            itemType = ImageTitleClickListener.ITEM_IMG_BACK;
        } else if (id == R.id.text_title) {
            itemType = ImageTitleClickListener.ITEM_TEXT_TITLE;
        } else if (id == R.id.img_action) {
            itemType = ImageTitleClickListener.ITEM_IMG_ACTION;
        } else if (id == R.id.btn_action) {
            itemType = ImageTitleClickListener.ITEM_BTN_ACTION;
        }
        if (itemType > 0 && mListener != null) {
            mListener.onItemClicked(itemType, v);
        }
    }

    /**
     * The item constants start at 1, so the -1 default in onClick never collides with a valid
     * type.
     */
    public interface ImageTitleClickListener {
        int ITEM_IMG_BACK = 1;
        int ITEM_IMG_ACTION = 2;
        int ITEM_TEXT_TITLE = 3;
        int ITEM_BTN_ACTION = 4;

        void onItemClicked(@ItemType int itemType, View view);

        /**
         * Source retention means the annotation only lets lint check itemType values at compile
         * time; nothing is enforced at runtime.
         */
        @IntDef({
                ITEM_BTN_ACTION,
                ITEM_IMG_ACTION,
                ITEM_IMG_BACK,
                ITEM_TEXT_TITLE
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface ItemType {
        }
    }
}
