/*
 * A tab item view that stacks an icon able to show a badge above a text label, centred
 * horizontally and aligned to the bottom. Sizes, margins, text size and colour come from XML
 * attributes first, then from an optional TabLayoutParam, then from density-scaled defaults. The
 * resolved icon size and margin are kept in mOriginalParams. updateDrawablePaddingParams only
 * stores per-state icon sizes, margins and paddings, and setSelected is what applies them to the
 * views.
 */
package com.obravex.uikit.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obravex.uikit.R;

public class TabView extends LinearLayout {
    private TextView textView;
    private BadgeImageView imageView;
    /**
     * Holds the icon width, height, bottom margin and text colour as resolved in the constructor,
     * which overwrites the -1 values. updateDrawablePaddingParams falls back to these when a
     * padding is empty.
     */
    private TabLayoutParam mOriginalParams = new TabLayoutParam(-1, -1, -1);
    /**
     * Icon sizes for each state, read by setSelected; updateDrawablePaddingParams sets them to
     * WRAP_CONTENT or to the original size.
     */
    private final Point normalIconSize = new Point();
    private final Point selectIconSize = new Point();
    /**
     * Padding applied to the whole tab, not to the icon, in each state; all zero means no padding.
     */
    private final Rect normalIconPadding = new Rect();
    private final Rect selectIconPadding = new Rect();
    /**
     * Gap below the icon in each state; the selected one becomes 0 when a selected padding is set.
     */
    private int normalBottomMargin;
    private int selectBottomMargin;

    /**
     * Resolves each value in order: XML attribute, then a positive field of layoutParam, then a
     * default. For example, with no attribute, a layoutParam width of 0 and density 2, the icon
     * width is dpToPx(24) = 48 px.
     */
    public TabView(Context context, AttributeSet attrs, TabLayoutParam layoutParam) {
        super(context, attrs);
        init(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabView);
        try {
            int defaultWidth = -1, defaultHeight = -1;
            if (layoutParam != null) {
                defaultWidth = dpToPx(24);
                if (layoutParam.width > 0) {
                    defaultWidth = layoutParam.width;
                }
                defaultHeight = dpToPx(24);
                if (layoutParam.height > 0) {
                    defaultHeight = layoutParam.height;
                }
            } else {
                defaultWidth = dpToPx(24);
                defaultHeight = defaultWidth;
            }

            int width = a.getDimensionPixelSize(R.styleable.TabView_imageWidth, defaultWidth);
            int height = a.getDimensionPixelSize(R.styleable.TabView_imageHeight, defaultHeight);
            mOriginalParams.width = width;
            mOriginalParams.height = height;
            normalBottomMargin = a.getDimensionPixelSize(R.styleable.TabView_tabItemSpacing, dpToPx(2));
            // A positive bottomMargin from layoutParam wins over the XML spacing attribute, unlike
            // width and height, where the attribute wins.
            if (layoutParam != null && layoutParam.bottomMargin > 0) {
                normalBottomMargin = layoutParam.bottomMargin;
            }
            mOriginalParams.bottomMargin = normalBottomMargin;
            selectBottomMargin = normalBottomMargin;

            normalIconSize.set(width, height);

            imageView.setImageDrawable(a.getDrawable(R.styleable.TabView_tabItemSrc));

            textView.setText(a.getString(R.styleable.TabView_tabText));
            ColorStateList colorStateList = a.getColorStateList(R.styleable.TabView_tabItemTextColor);
            // Text colour falls back to layoutParam's; if both are null the TextView keeps its
            // default colour and mOriginalParams.textColor stays null.
            if (colorStateList == null && layoutParam != null) {
                colorStateList = layoutParam.textColor;
            }
            if (colorStateList != null) {
                textView.setTextColor(colorStateList);
            }
            mOriginalParams.textColor = colorStateList;
            // defaultWidth is reused here as the default text size in pixels: 10 dp, or
            // layoutParam.textSize when positive, and the XML attribute still overrides both.
            defaultWidth = dpToPx(10);
            if (layoutParam != null && layoutParam.textSize > 0) {
                defaultWidth = layoutParam.textSize;
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    a.getDimensionPixelSize(R.styleable.TabView_tabItemTextSize, defaultWidth));

            // Runs after the sizes are resolved so setSelected can apply the icon size, margin and
            // padding for the initial state.
            setSelected(a.getBoolean(R.styleable.TabView_tabItemSelected, false));
            // The label is hidden only when a layoutParam is given with visible set to false.
            textView.setVisibility((layoutParam == null || layoutParam.visible) ? View.VISIBLE : View.GONE);
        } finally {
            a.recycle();
        }
    }

    public TabView(Context context) {
        this(context, null, null);
    }

    public TabView(Context context, TabLayoutParam layoutParam) {
        this(context, null, layoutParam);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //because imageView will unrestricted in TabView, when TabView width changed, imageView also need hint
        //to adjust image in imageView
        if (changed && imageView != null) {
            imageView.updateParentSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Rounds to the nearest pixel, e.g. 24 dp at density 1.5 gives 36 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Called before the attributes are read, because the constructor writes into imageView and
     * textView. The icon is added first so it sits above the label in the vertical layout.
     */
    private void init(Context context) {
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setOrientation(VERTICAL);
        imageView = new BadgeImageView(context);
        addView(imageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView = new TextView(context);
        addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public View getTabImage(){
        return imageView;
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextColor(ColorStateList colors) {
        textView.setTextColor(colors);
    }

    public void setTextSize(int unit, float size) {
        textView.setTextSize(unit, size);
    }

    public void setImageResource(int res) {
        imageView.setImageResource(res);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    /**
     * Only a positive bottomMarin replaces the icon's bottom margin; 0 or a negative value leaves
     * the current margin unchanged. Width and height may be WRAP_CONTENT.
     */
    private void setIconSize(int width, int height, int bottomMarin) {
        LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        if (bottomMarin > 0) {
            layoutParams.bottomMargin = bottomMarin;
        }
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Sets the icon padding for the normal and the selected state. A non-empty padding makes the icon
     * wrap its content; an empty one restores the original icon size.
     *
     * @param normalRegionPadding padding in the normal state, may be null
     * @param selectRegionPadding padding in the selected state, may be null
     */
    public void updateDrawablePaddingParams(Rect normalRegionPadding, Rect selectRegionPadding) {
        // Null arguments are treated as an empty padding, so each call fully replaces both
        // paddings.
        normalIconPadding.set(0, 0, 0, 0);
        if (normalRegionPadding != null) {
            normalIconPadding.set(normalRegionPadding);
        }
        selectIconPadding.set(0, 0, 0, 0);
        if (selectRegionPadding != null) {
            selectIconPadding.set(selectRegionPadding);
        }

        // Nothing is applied to the views here; the stored values take effect on the next
        // setSelected call.
        if (!isRectEmpty(selectIconPadding)) {
            selectBottomMargin = 0;
            selectIconSize.x = LayoutParams.WRAP_CONTENT;
            selectIconSize.y = LayoutParams.WRAP_CONTENT;
        } else {
            selectBottomMargin = normalBottomMargin;
            selectIconSize.x = mOriginalParams.width;
            selectIconSize.y = mOriginalParams.height;
        }

        if (!isRectEmpty(normalIconPadding)) {
            normalIconSize.x = LayoutParams.WRAP_CONTENT;
            normalIconSize.y = LayoutParams.WRAP_CONTENT;
        } else {
            normalIconSize.x = mOriginalParams.width;
            normalIconSize.y = mOriginalParams.height;
        }
    }

    /**
     * Unlike Rect.isEmpty, which checks width and height, this treats a rect as empty only when
     * all four sides are zero.
     */
    private boolean isRectEmpty(Rect rect) {
        return rect.left == 0 && rect.top == 0 && rect.right == 0 && rect.bottom == 0;
    }

    public void setNumber(int num) {
        imageView.setNumber(num);
    }

    public void setImageBgColor(int backgroundColor) {
        imageView.setBadgeColor(backgroundColor);
    }


    public void setImageTextColor(int textColor) {
        imageView.setTextColor(textColor);
    }

    public void showBadge() {
        imageView.showBadge();
    }

    public void hideBadge() {
        imageView.hideBadge();
    }

    @Override
    public void setSelected(boolean selected) {
        // Computed before super.setSelected, which changes isSelected(). The accessibility event
        // and child selection fire only when the state actually turns on.
        final boolean changed = isSelected() != selected;
        super.setSelected(selected);
        if (changed && selected) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
            if (textView != null) {
                textView.setSelected(selected);
            }

            if (imageView != null) {
                imageView.setSelected(selected);
            }

        }

        // Icon size, margin and padding are re-applied on every call, even when the state did not
        // change.
        Point size = selected ? selectIconSize : normalIconSize;
        int bbottomMargin = selected ? selectBottomMargin : normalBottomMargin;
        setIconSize(size.x, size.y, bbottomMargin);
        Rect padding = selected ? selectIconPadding : normalIconPadding;
        // Uses relative padding, so left and right act as start and end in right-to-left layouts.
        ViewCompat.setPaddingRelative(this, padding.left, padding.top, padding.right, padding.bottom);
    }

    @Override
    @TargetApi(14)
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports the view as an action bar tab so accessibility services announce it as a tab.
        event.setClassName(ActionBar.Tab.class.getName());
    }

    @Override
    @TargetApi(14)
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ActionBar.Tab.class.getName());
    }

    /**
     * Optional defaults passed to the constructor. A width, height, bottom margin or text size of
     * 0 or less means the built-in default is used, and the setters return this for chaining.
     */
    public static final class TabLayoutParam {
        int width = -1;
        int height = -1;
        int bottomMargin = -1;
        boolean visible = true;
        public int textSize = -1;
        public ColorStateList textColor;

        public TabLayoutParam(int width, int height, int bottomMargin) {
            this.width = width;
            this.height = height;
            this.bottomMargin = bottomMargin;
        }

        TabLayoutParam setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public TabLayoutParam setTextColor(ColorStateList textColor) {
            this.textColor = textColor;
            return this;
        }

    }
}
