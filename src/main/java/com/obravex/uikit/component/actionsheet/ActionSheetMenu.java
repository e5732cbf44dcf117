/*
 * Builds a vertical list of tappable text rows inside the base sheet, styled from a theme text
 * style. showMenu clears and rebuilds the rows from a list of MenuItem, choosing top, middle,
 * bottom or single backgrounds by position, and can append a final header row. Each row's tag
 * holds its id; onClick reads it and either reports the id to the MenuOnClickListener or treats
 * the reserved id 1001 as a cancel. showMenu needs the layout that createContentView builds during
 * show, so show must run first.
 */
package com.obravex.uikit.component.actionsheet;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obravex.uikit.R;

import java.util.List;

public class ActionSheetMenu extends ActionSheet {
    private int textColor;
    /**
     * Pixel size after loadStyle replaces it; 12 is only the starting value.
     */
    private int textSize = 12;

    public static class MenuItem {
        public int id;
        public String title;
        /**
         * -1 means use the theme color from loadStyle instead.
         */
        public int titleColor;
        /**
         * -1 keeps the theme size; any other value goes to TextView.setTextSize(float), which
         * reads it as sp.
         */
        public int textSize;

        public MenuItem() {
        }

        public MenuItem(int id, String title) {
            this(id, title, -1);
        }

        public MenuItem(int id, String title, int titleColor) {
            this(id, title, titleColor, -1);
        }

        public MenuItem(int id, String title, int titleColor, int textSize) {
            this.id = id;
            this.title = title;
            this.titleColor = titleColor;
            this.textSize = textSize;
        }
    }

    public static interface MenuOnClickListener {
        void onClick(int id);

        void onCancel();
    }

    private LinearLayout menuLayout;
    private MenuOnClickListener clickListener;

    @Override
    protected View createContentView(Context ctx, ViewGroup parent) {
        // Stored in menuLayout, which showMenu fills later.
        LinearLayout res = new LinearLayout(ctx);
        res.setOrientation(LinearLayout.VERTICAL);
        res.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        res.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

        Resources resources = ctx.getResources();
        // 5 dp of padding, e.g. 10 px at density 2.0.
        int padding = dpToPx(resources, 5);
        res.setPadding(padding, padding, padding, padding);

        menuLayout = res;

        loadStyle(ctx);
        return menuLayout;
    }

    /**
     * Reads the text color and size from the ActionSheetMenuText style; the fallbacks are the
     * summer_sky color and 16 px.
     */
    private void loadStyle(Context ctx) {
        TypedArray typed = ctx.getTheme().obtainStyledAttributes(R.style.ActionSheetMenuText, new int[]{
                android.R.attr.textColor, android.R.attr.textSize
        });
        textColor = typed.getColor(0, ctx.getResources().getColor(R.color.summer_sky));
        textSize = typed.getDimensionPixelSize(1, 16);
        typed.recycle();
    }

    public void setClickListener(MenuOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * An empty list returns before clearing, so the previous rows stay. Backgrounds depend on
     * count: 1 gives a single rounded row; 2 gives top then bottom; 3 gives top, middle (index 1),
     * bottom.
     */
    public void showMenu(Context ctx, List<MenuItem> list, String header) {
        int count = list.size();
        if (count == 0) {
            return;
        }
        Resources resources = ctx.getResources();
        menuLayout.removeAllViews();

        MenuItem item = list.get(0);
        TextView tv = createItemView(menuLayout, ctx, resources);
        bindItem(tv, item);

        if (count == 1) {
            tv.setBackgroundResource(R.drawable.actionsheet_menu_item_bg);
        } else {
            tv.setBackgroundResource(R.drawable.actionsheet_menu_top_item_bg);
            for (int i = 1; i < count - 1; i++) {
                item = list.get(i);
                tv = createItemView(menuLayout, ctx, resources);
                bindItem(tv, item);
                tv.setBackgroundResource(R.drawable.actionsheet_menu_middle_item_bg);
            }

            item = list.get(count - 1);
            tv = createItemView(menuLayout, ctx, resources);
            bindItem(tv, item);
            tv.setBackgroundResource(R.drawable.actionsheet_menu_bottom_item_bg);
        }

        if (!TextUtils.isEmpty(header)) {
            // tv still refers to the last menu row, so the 10 dp gap is placed between the menu
            // and the header row added after it.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
            params.bottomMargin = dpToPx(resources, 10);
            tv = createItemView(menuLayout, ctx, resources);
            // The header row is added last, so it shows at the bottom of the sheet; its id 1001
            // makes a tap on it act as a cancel in onClick.
            bindTitle(tv, 1001, header, textColor);

            tv.setBackgroundResource(R.drawable.actionsheet_menu_item_bg);
        }

    }

    private void bindItem(TextView item, MenuItem menuItem) {
        item.setText(menuItem.title);
        item.setTag(menuItem.id);
        // The -1 sentinel falls back to the theme color.
        item.setTextColor((menuItem.titleColor != -1) ? menuItem.titleColor : this.textColor);
        if (menuItem.textSize != -1) {
            item.setTextSize(menuItem.textSize);
        }
    }

    private void bindTitle(TextView item, int id, String title, int titleColor) {
        item.setText(title);
        item.setTag(id);
        item.setTextColor((titleColor != -1) ? titleColor : this.textColor);
    }

    /**
     * Each row is 50 dp tall and full width, and is added to the layout here, so rows appear in
     * call order.
     */
    private TextView createItemView(LinearLayout menuLayout, Context ctx, Resources resources) {
        TextView tv = new TextView(ctx);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setTypeface(Typeface.DEFAULT, 0);
        tv.setOnClickListener(this);
        // The -1 passed as the width is MATCH_PARENT.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, dpToPx(resources, 50));
        menuLayout.addView(tv, params);
        return tv;
    }

    /**
     * Scales dp by display density and rounds, e.g. 50 dp at density 1.5 gives 75 px.
     */
    private static int dpToPx(Resources resources, int dp) {
        return Math.round(resources.getDisplayMetrics().density * dp);
    }

    @Override
    public void onClick(View v) {
        if (v == container) {
            animateOut();
            onCancel2();
            return;
        }
        // Rows carry Integer tags; views without a tag, such as the menu layout itself, are
        // ignored.
        Object obj = v.getTag();
        if (obj != null) {
            int id = (Integer) obj;
            // Any row with id 1001, including a MenuItem given that id, is handled as a cancel
            // rather than a selection.
            if (id == 1001) {
                animateOut();
                onCancel2();
            } else if (clickListener != null) {
                // The id is reported before the sheet animates out; with no listener set, tapping
                // a normal row does nothing.
                clickListener.onClick(id);
                animateOut();
            }
        }
    }

    @Override
    protected void onCancel2() {
        if (clickListener != null) {
            clickListener.onCancel();
        }
    }
}
